package unnamed;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Receives a decoded bitmap together with the options and callback of the load that produced it.
 */
public interface BitmapCallback {
   void onBitmapReady(Bitmap bitmap, ImageAware options, LoadedFrom callback);
}
