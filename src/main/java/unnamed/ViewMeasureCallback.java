package unnamed;

import android.view.View;

/**
 * The nested scroll callback that also reports, through consumed, the distances the parent used.
 */
public interface ViewMeasureCallback extends ViewMeasureBase {
   void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, int[] consumed);
}
