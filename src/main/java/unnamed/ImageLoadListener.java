package unnamed;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Listener for image loading process
 */
public interface ImageLoadListener {
	/**
	 * Is called when image loading task was started
	 *
	 * @param imageUri the image URI
	 */
	void onLoadStarted(String imageUri, View view);

	/**
	 * Is called when image loading failed; failReason tells why.
	 */
	void onLoadFailed(String imageUri, View view, FailReason failReason);

	/**
	 * Is called with the loaded bitmap when loading finishes.
	 */
	void onLoadComplete(String imageUri, View view, Bitmap loadedImage);

	void onLoadCancelled(String imageUri, View view);
}
