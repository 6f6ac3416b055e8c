/*
 * Callback that receives a touch event on a view together with a pointer position.
 */
package unnamed;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

public interface PointerEventListener {

    public void onPointerEvent(View v, MotionEvent event, PointF pointerPos);

}
