/*
 * Declares a string-keyed cache of bitmaps with lookups, a peek, insertion and a view of the
 * stored keys.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.Collection;

public interface BitmapCache {
    Bitmap get(final String cacheKey);
    Bitmap peek(final String cacheKey);
    boolean put(final String cacheKey, final Bitmap bitmap);
    Collection<String> keys();
}
