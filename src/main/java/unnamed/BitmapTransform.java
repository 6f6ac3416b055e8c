/*
 * Single-method contract that takes a Bitmap and returns the Bitmap to use in its place.
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapTransform {

    Bitmap transform(Bitmap bitmap);
}
