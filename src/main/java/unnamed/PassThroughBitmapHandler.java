/*
 * Implements the image loader's BitmapDisplayer hook so a loaded bitmap reaches its view with no
 * effect applied; it keeps no state, so one instance can serve every request.
 */
package unnamed;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Sets the bitmap on imageAware unchanged; loadedFrom is not used.
 */
public final class PassThroughBitmapHandler implements BitmapDisplayer {
    @Override
    public void display(final Bitmap bitmap, final ImageAware imageAware, final LoadedFrom loadedFrom) {
        imageAware.setImageBitmap(bitmap);
    }
}
