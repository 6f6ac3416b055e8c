/*
 * Gives java.util.Objects-style equals, hash and requireNonNull that also run below KitKat.
 */
package unnamed;

import android.os.Build;

import java.util.Arrays;
import java.util.Objects;

public class ObjectsCompat {
    public static boolean equals(Object a, Object b) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Objects.equals(a, b);
        } else {
            // The same result as Objects.equals: true when both are null or the same reference,
            // otherwise a.equals(b).
            return (a == b) || (a != null && a.equals(b));
        }
    }

    public static int hash(Object... objects) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Objects.hash(objects);
        } else {
            // Objects.hash calls Arrays.hashCode itself, so both branches return the same value.
            return Arrays.hashCode(objects);
        }
    }

    public static <T> T requireNonNull(T obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }
}
