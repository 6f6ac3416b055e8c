package unnamed;

import java.io.Serializable;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

final class ReverseOrdering<T> extends v10<T> implements Serializable {
    final v10<? super T> forward;

    ReverseOrdering(v10<? super T> forward) {
        q00.g(forward);
        this.forward = forward;
    }

    @Override
    public int compare(T a, T b) {
        // Swapping the arguments reverses the order without negating the result, which would fail
        // for Integer.MIN_VALUE.
        return this.forward.compare(b, a);
    }

    @Override
    public <S extends T> v10<S> f() {
        // Reversing a reverse returns the original ordering instead of wrapping it twice.
        return (v10<S>) this.forward;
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
        // Negated so a reversed ordering usually hashes differently from its forward ordering
        // while staying consistent with equals.
        return -this.forward.hashCode();
    }

    @Override
    public String toString() {
        return this.forward + ".reverse()";
    }
}
