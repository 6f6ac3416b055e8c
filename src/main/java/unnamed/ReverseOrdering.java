/*
 * Guava Ordering that inverts another by swapping the compare arguments. Reversing it again
 * returns the wrapped ordering itself rather than a new wrapper. Equality, hash and text all
 * derive from the wrapped ordering, so reversals of equal orderings are equal.
 */
package unnamed;

import java.io.Serializable;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Ordering;

final class ReverseOrdering<T> extends Ordering<T> implements Serializable {
    final Ordering<? super T> forward;

    ReverseOrdering(Ordering<? super T> forward) {
        Preconditions.checkNotNull(forward);
        this.forward = forward;
    }

    @Override
    public int compare(T a, T b) {
        return this.forward.compare(b, a);
    }

    @Override
    public <S extends T> Ordering<S> reverse() {
        return (Ordering<S>) this.forward;
    }

    @Override
    public boolean equals(@NullableDecl Object object) {
        if (object == this) {
            return true;
        } else if (object instanceof ReverseOrdering) {
            ReverseOrdering<?> that = (ReverseOrdering<?>)object;
            return this.forward.equals(that.forward);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Negated so it differs from the forward ordering's hash; for example, 7 becomes -7.
        return -this.forward.hashCode();
    }

    @Override
    public String toString() {
        return this.forward + ".reverse()";
    }
}
