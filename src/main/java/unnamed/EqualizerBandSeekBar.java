/*
 * Makes a horizontal SeekBar stand upright. Width and height are swapped in the measure and size
 * callbacks, and the canvas is rotated before the base draw, so the base class lays out along the
 * on-screen height. Touches are mapped from y to progress here instead of by the base class.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * An equalizer band dial: a SeekBar turned upright, the lowest level at the bottom.
 */
public class EqualizerBandSeekBar extends SeekBar {

    public EqualizerBandSeekBar(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // After the -90° rotation the content would lie above the view, so translating by -height
        // brings it back into view.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The SeekBar listener is told of the change as a user change.
                int progress = getMax() - (int) (getMax() * event.getY() / Math.max(1, getHeight()));
                setProgress(Math.max(0, Math.min(getMax(), progress)), true);
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
        }
        return true;
    }
}
