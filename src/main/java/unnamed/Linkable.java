/*
 * Contract for objects chained to a predecessor, which link receives as another Linkable.
 */
package unnamed;

public interface Linkable {

    void link(Linkable previous);

}
