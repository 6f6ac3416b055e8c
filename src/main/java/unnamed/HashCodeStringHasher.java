/*
 * Turns a string into the decimal text of its hashCode.
 */
package unnamed;

public class HashCodeStringHasher implements StringHasher {
   @Override
   public String map(String s) {
      return String.valueOf(s.hashCode());
   }
}
