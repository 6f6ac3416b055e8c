package unnamed;

import android.view.View;

/**
 * Reports a view's measurement through the result array, which the caller supplies.
 */
public interface ViewMeasureCallback extends ViewMeasureBase {
   void measureView(View view, int x1, int y1, int x2, int y2, int flags, int[] result);
}
