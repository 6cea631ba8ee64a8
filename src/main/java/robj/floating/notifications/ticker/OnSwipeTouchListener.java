/*
 * Touch listener base that feeds every event to one GestureDetector and maps its tap and fling
 * callbacks onto five abstract methods that subclasses implement.
 */
package robj.floating.notifications.ticker;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import robj.floating.notifications.App;

/**
 * Turns touches into a tap or a swipe in one of four directions. A fling counts as a swipe along
 * its longer axis once it covers SWIPE_DISTANCE pixels at SWIPE_VELOCITY pixels a second.
 */
public abstract class OnSwipeTouchListener implements View.OnTouchListener {

	/**
	 * Both thresholds are raw pixels, not density-scaled, so on denser screens a swipe needs less
	 * physical movement.
	 */
	private static final int SWIPE_DISTANCE = 100;
	private static final int SWIPE_VELOCITY = 100;

	private final GestureDetector gestureDetector = new GestureDetector(App.getInstance(), new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			// Consuming the down event is what lets the detector see the rest of the gesture.
			return true;
		}

		// Fires on the up of any short tap, without waiting to rule out a double tap.
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			onTap();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			float diffX = e2.getX() - e1.getX();
			float diffY = e2.getY() - e1.getY();
			// The longer axis decides: diffX 150, diffY -60 and velocityX 300 give onSwipeRight,
			// and equal distances go to the vertical branch.
			if (Math.abs(diffX) > Math.abs(diffY)) {
				if (Math.abs(diffX) > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
					if (diffX > 0) {
						onSwipeRight();
					} else {
						onSwipeLeft();
					}
					return true;
				}
			} else if (Math.abs(diffY) > SWIPE_DISTANCE && Math.abs(velocityY) > SWIPE_VELOCITY) {
				if (diffY > 0) {
					onSwipeDown();
				} else {
					onSwipeUp();
				}
				return true;
			}
			// A fling below either threshold triggers nothing.
			return false;
		}
	});

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Since onDown consumes every down, the view's own onTouchEvent misses the start of each
		// gesture; taps reach subclasses only through onTap.
		return gestureDetector.onTouchEvent(event);
	}

	public abstract void onSwipeRight();

	public abstract void onSwipeLeft();

	public abstract void onSwipeUp();

	public abstract void onSwipeDown();

	public abstract void onTap();
}
