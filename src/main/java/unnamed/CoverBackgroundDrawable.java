package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * The full player's background made from the cover art: the art, darkened so that the controls on
 * it stay readable.
 */
public class CoverBackgroundDrawable {

    private final Bitmap cover;

    public CoverBackgroundDrawable(Bitmap cover) {
        this.cover = cover;
    }

    public Drawable toDrawable() {
        BitmapDrawable drawable = new BitmapDrawable(Resources.getSystem(), cover);
        drawable.setColorFilter(0xFF555555, PorterDuff.Mode.MULTIPLY);
        return drawable;
    }
}
