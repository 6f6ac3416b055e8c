/*
 * Appends a short label for an object. A null object gives "null". Any other object gives its
 * class name, an opening brace and its identity hash in hex, such as "ArrayList{1b6d3586", with no
 * closing brace.
 */
package unnamed;

public class ObjectDumper {
   public static void appendObjectSummary(Object obj, StringBuilder out) {
      String shortClassName;
      if (obj == null) {
         shortClassName = "null";
      } else {
         shortClassName = obj.getClass().getSimpleName();
         // Anonymous classes have an empty simple name, so the text after the last dot of the full
         // name is used, such as "Outer$1".
         if (shortClassName == null || shortClassName.length() <= 0) {
            String className = obj.getClass().getName();
            int dotIndex = className.lastIndexOf('.');
            shortClassName = className;
            if (dotIndex > 0) {
               shortClassName = className.substring(dotIndex + 1);
            }
         }

         out.append(shortClassName).append('{');
         shortClassName = Integer.toHexString(System.identityHashCode(obj));
      }

      out.append(shortClassName);
   }
}
