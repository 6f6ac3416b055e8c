package unnamed;

import android.graphics.Bitmap;

/**
 * Stores the bitmap on the options unchanged; the callback is never invoked.
 */
public final class PassThroughBitmapHandler implements BitmapCallback {
    @Override
    public void onBitmapReady(final Bitmap bitmap, final LoadOptions options, final LoadCallback callback) {
        options.setBitmap(bitmap);
    }
}
