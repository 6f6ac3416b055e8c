/*
 * Passes on a drawable when one is set, or a default drawable when it is cleared.
 */
package unnamed;

import android.graphics.drawable.Drawable;

// Callback that receives drawables.
interface DrawableCallback {
    void onDrawableSet(Drawable drawable);

    void onDrawableCleared(Drawable defaultDrawable);
}
