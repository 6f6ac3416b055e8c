package unnamed;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Receives a decoded bitmap together with the view it is for and where the load got it from.
 */
public interface BitmapCallback {
   void onBitmapReady(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom);
}
