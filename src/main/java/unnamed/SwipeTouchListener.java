/*
 * Turns touches on a view into swipe and tap callbacks: onTouch passes every event to a
 * GestureDetector, and the handler picks the main axis of a fling and calls the matching direction
 * method. Subclasses override these methods, since the constructor is protected.
 */
package unnamed;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {
	private final GestureDetector gestureDetector;

	protected SwipeTouchListener(Context context) {
		gestureDetector = new GestureDetector(context,new GestureHandler());
	}

	private final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				float deltaY = e2.getY() - e1.getY();
				float deltaX = e2.getX() - e1.getX();
				// Example: deltaX -50 and deltaY 10 give a horizontal fling, and because 50 is
				// more than 20, onSwipeLeft runs. A move of 20 or less on the main axis returns
				// false.
				if (Math.abs(deltaX) > Math.abs(deltaY)) {
					if (Math.abs(deltaX) > 20) {
						if (deltaX > 0)
							onSwipeRight();
						else
							onSwipeLeft();
						return true;
					}
				} else {
					if (Math.abs(deltaY) > 20) {
						if (deltaY > 0)
							onSwipeDown();
						else
							onSwipeUp();
						return true;
					}
				}
			} catch (Exception ignored) { }
			return false;
		}
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			onSingleTap();
			return true;
		}
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
	public void onSwipeLeft() {
		throw null;
	}
	public void onSwipeRight() {
		throw null;
	}
	public void onSwipeUp() {
		throw null;
	}
	public void onSwipeDown() {
		throw null;
	}
	public void onSingleTap() {
		throw null;
	}
}
