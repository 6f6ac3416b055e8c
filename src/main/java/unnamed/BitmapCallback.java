package unnamed;

import android.graphics.Bitmap;

/**
 * Receives a decoded bitmap together with the options and callback of the load that produced it.
 */
public interface BitmapCallback {
   void onBitmapReady(Bitmap bitmap, LoadOptions options, LoadCallback callback);
}
