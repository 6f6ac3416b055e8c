/*
 * Gives a StringBuilder a capacity of eight chars per element, computed as a long and capped at
 * 2^30; for example, size 3 gives 24.
 */
package unnamed;

import com.google.common.base.Preconditions;

public final class StringBuilders {

    static StringBuilder forCollection(int size) {
        Preconditions.checkArgument(size >= 0, "size cannot be negative but was: %s", size);
        return new StringBuilder((int) Math.min(size * 8L, 1_073_741_824));
    }
}
