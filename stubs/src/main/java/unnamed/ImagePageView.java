/*
 * Stand-in for the zoomable page view of the image viewer, which no reachable registry serves: a
 * small working replacement written from its callers (ImagePagerAdapter, ImageFullscreenActivity).
 * The image is shown fitted; a pinch or a double tap zooms it, a drag moves it while zoomed, and a
 * single tap is passed on to the OnClickListener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class ImagePageView extends AppCompatImageView {
    private static final float MAX_ZOOM = 4f;
    private final Matrix zoomMatrix = new Matrix();
    private float zoom = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ImagePageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (isZoomed()) resetZoom();
                else zoomBy(2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!isZoomed()) return false;
                zoomMatrix.postTranslate(-dx, -dy);
                keepInside();
                return true;
            }
        });
    }

    public boolean isZoomed() {
        return zoom > 1f;
    }

    public void resetZoom() {
        zoom = 1f;
        setScaleType(ScaleType.FIT_CENTER);
    }

    private void zoomBy(float factor, float x, float y) {
        Drawable drawable = getDrawable();
        if (drawable == null) return;
        if (!isZoomed()) {
            // Starts from the fitted picture that FIT_CENTER shows
            zoomMatrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        zoomMatrix.postScale(newZoom / zoom, newZoom / zoom, x, y);
        zoom = newZoom;
        if (!isZoomed()) resetZoom();
        else keepInside();
    }

    // Keeps the picture over the view: no empty edge where the zoomed picture is larger than the view
    private void keepInside() {
        Drawable drawable = getDrawable();
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        zoomMatrix.mapRect(rect);
        float dx = 0, dy = 0;
        if (rect.width() <= getWidth()) dx = (getWidth() - rect.width()) / 2 - rect.left;
        else if (rect.left > 0) dx = -rect.left;
        else if (rect.right < getWidth()) dx = getWidth() - rect.right;
        if (rect.height() <= getHeight()) dy = (getHeight() - rect.height()) / 2 - rect.top;
        else if (rect.top > 0) dy = -rect.top;
        else if (rect.bottom < getHeight()) dy = getHeight() - rect.bottom;
        zoomMatrix.postTranslate(dx, dy);
        setImageMatrix(zoomMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed the pager must not take the drag for a page change
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(isZoomed());
        return true;
    }
}
