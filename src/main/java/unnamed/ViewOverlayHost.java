package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * What ViewOverlayWrapper offers of a view group's overlay: drawables and views added above its
 * content and removed again.
 */
interface ViewOverlayHost {
    void add(Drawable drawable);

    void add(View view);

    void remove(Drawable drawable);

    void remove(View view);
}
