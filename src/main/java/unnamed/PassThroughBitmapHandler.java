package unnamed;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Stores the bitmap on the options unchanged; the callback is never invoked.
 */
public final class PassThroughBitmapHandler implements BitmapDisplayer {
    @Override
    public void display(final Bitmap bitmap, final ImageAware options, final LoadedFrom callback) {
        options.setImageBitmap(bitmap);
    }
}
