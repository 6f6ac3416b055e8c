package unnamed;

import android.graphics.Bitmap;

/**
 * Bitmap helpers for the image displayers.
 */
public class BitmapUtils {

    /**
     * Cuts the centred outWidth x outHeight part out of a width x height bitmap.
     */
    public static Bitmap crop(Bitmap source, int height, int width, int outWidth, int outHeight) {
        return Bitmap.createBitmap(source, (width - outWidth) / 2, (height - outHeight) / 2, outWidth, outHeight);
    }
}
