/*
 * Displays images loaded by the image loader, fading from the view's current placeholder to the
 * new bitmap when it came from disk or network. display decides whether to fade, startTransition
 * builds a two-layer TransitionDrawable, and cropForView decides first whether the new bitmap is
 * cropped to a square. In every other case the bitmap is set directly.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;

import com.evrorex.vibeplayerfree.a.CheckableSquareImageView;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class TransitionDisplayer implements BitmapDisplayer {
    /**
     * Fade length in milliseconds, passed to each transition.
     */
    private final int fadeDurationMs = 500;

    private static void startTransition(ImageView imageView, Bitmap loadedBitmap, Drawable previousDrawable, int durationMillis) {
        // On an exception the loaded bitmap is shown as it is, without the fade.
        try {
            Bitmap processedBitmap = cropForView(imageView, loadedBitmap, previousDrawable);
            TransitionDrawable transition = new TransitionDrawable(new Drawable[]{
                    previousDrawable,
                    new BitmapDrawable(imageView.getResources(), processedBitmap)
            });
            imageView.setImageDrawable(transition);
            transition.startTransition(durationMillis);
        } catch (Exception e) {
            imageView.setImageBitmap(loadedBitmap);
        }
    }

    private static Bitmap cropForView(ImageView imageView, Bitmap loadedBitmap, Drawable previousDrawable) {
        int width = loadedBitmap.getWidth();
        int height = loadedBitmap.getHeight();
        int squareSize = Math.min(width, height);
        // Only non-square bitmaps are cropped, and only in CENTER_CROP or CheckableSquareImageView views, never over
        // a ColorDrawable. A 300×200 bitmap gives squareSize 200.
        boolean needsCrop = width != height
                && (imageView.getScaleType() == ImageView.ScaleType.CENTER_CROP || imageView instanceof CheckableSquareImageView)
                && !(previousDrawable instanceof ColorDrawable);
        // The arguments go in as height, width, then the square size twice. A 300×200 bitmap calls
        // crop with 200, 300, 200, 200.
        return needsCrop
                ? BitmapUtils.crop(loadedBitmap, height, width, squareSize, squareSize)
                : loadedBitmap;
    }

    @Override
    public void display(Bitmap loadedBitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        View target = imageAware.getWrappedView();
        if (target != null) {
            ImageView imageView = (ImageView) target;
            Drawable previousDrawable = imageView.getDrawable();
            // Fades only when the bitmap did not come from the memory cache and the current
            // drawable is a placeholder, not an earlier bitmap or a running fade. This keeps
            // cached images instant and keeps transitions from stacking.
            if (loadedFrom != LoadedFrom.MEMORY_CACHE
                    && previousDrawable != null
                    && !(previousDrawable instanceof BitmapDrawable)
                    && !(previousDrawable instanceof TransitionDrawable)) {
                startTransition(imageView, loadedBitmap, previousDrawable, fadeDurationMs);
                return;
            }
        }
        // Reached for cached bitmaps, a missing view, no current drawable, or a current drawable
        // that is a bitmap or a transition.
        imageAware.setImageBitmap(loadedBitmap);
    }
}
