/*
 * Adapts a ViewGroup's overlay to ViewOverlayHost, forwarding each add and remove of a drawable or
 * view unchanged.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

class ViewOverlayWrapper
        implements ViewOverlayHost
{
    private final ViewGroupOverlay overlay;

    ViewOverlayWrapper(ViewGroup group) {

        // The overlay is fetched once here and reused for every later call.
        this.overlay = group.getOverlay();
    }

    public void add(Drawable drawable) {

        this.overlay.add(drawable);
    }

    public void add(View view) {

        this.overlay.add(view);
    }

    public void remove(Drawable drawable) {

        this.overlay.remove(drawable);
    }

    public void remove(View view) {

        this.overlay.remove(view);
    }
}
