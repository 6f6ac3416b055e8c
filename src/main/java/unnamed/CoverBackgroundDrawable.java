package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.core.graphics.ColorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The full player's album-colours background: a gradient of the cover art's two most common
 * colours (Palette's swatches), darkened so that the controls on it stay readable; the art itself,
 * darkened, when it yields no colours.
 */
public class CoverBackgroundDrawable {

    private final Bitmap cover;

    public CoverBackgroundDrawable(Bitmap cover) {
        this.cover = cover;
    }

    public Drawable toDrawable() {
        List<Palette.Swatch> swatches = new ArrayList<>(Palette.from(cover).build().getSwatches());
        if (swatches.isEmpty()) {
            BitmapDrawable drawable = new BitmapDrawable(Resources.getSystem(), cover);
            drawable.setColorFilter(0xFF555555, PorterDuff.Mode.MULTIPLY);
            return drawable;
        }
        Collections.sort(swatches, new Comparator<Palette.Swatch>() {
            public int compare(Palette.Swatch a, Palette.Swatch b) {
                return Integer.compare(b.getPopulation(), a.getPopulation());
            }
        });
        int first = ColorUtils.blendARGB(swatches.get(0).getRgb(), Color.BLACK, 0.4f);
        int second = ColorUtils.blendARGB(swatches.get(Math.min(1, swatches.size() - 1)).getRgb(), Color.BLACK, 0.6f);
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {first, second});
    }
}
