/*
 * Turns raw touches on a chathead view into callbacks for taps, double taps, swipes, scrolls, long
 * presses and drags. onTouch handles ACTION_UP and drag moves itself, then passes events to a
 * GestureDetector. Its listener, MyGestureDetector, calls the ChatheadTouchListener and flips the
 * owner's armed and blocked flags. Long press starts disabled, and the flags follow a fixed order.
 * A double tap enables long press and sets armed. A long press then sets blocked, so later moves
 * become drags. ACTION_UP switches long press off again, which also clears blocked, and either
 * ends the drag or fires onRelease.
 */
package robj.floating.notifications.views;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import robj.floating.notifications.App;

public class TouchListener implements View.OnTouchListener {

    final ChatheadTouchListener callback;
    private GestureDetector gestureDetector;

    /**
     * When true, onFling reads vertical positions and velocity instead of horizontal ones.
     */
    boolean inverted;
    /**
     * Set by a double tap and cleared by a long press or by the next up event. While it is set,
     * onDown is not forwarded and onTouch consumes every event that reaches the detector.
     */
    boolean armed;

    private boolean dragging;
    private boolean blocked = false;

    public TouchListener(final ChatheadTouchListener callback) {
        this.callback = callback;
        // Long press is off until a double tap turns it on, so a plain hold does nothing special.
        gestureDetector = new GestureDetector(App.getInstance(), new MyGestureDetector(this));
        gestureDetector.setIsLongpressEnabled(false);
    }

    /**
     * Marks touches as blocked by a long press, so that following
     * move events are handled as a drag.
     *
     * @see MyGestureDetector
     */
    public void setBlocked(boolean isBlocked) {
        blocked = isBlocked;
    }

    public boolean isBlocked() {
        return blocked;
    }

    /**
     * Clearing blocked here means the next move is not treated as a drag.
     */
    public void setLongPressEnabled(boolean enabled) {
        setBlocked(false);
        gestureDetector.setIsLongpressEnabled(enabled);
    }

    /**
     * While dragging, move events go straight to the callback
     * instead of through the gesture detector.
     *
     * @return boolean dragging
     */
    public boolean getDragging() {
        return dragging;
    }

    public void setDragging(boolean isDragging) {
        dragging = isDragging;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean retValue = true;

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Every gesture ends with long press disabled; only another double tap enables it
            // again.
            setLongPressEnabled(false);

            if (getDragging()) {
                setDragging(false);
                callback.onDragEnd();
            } else {
                if (armed) {
                    armed = false;
                    callback.onRelease(event);
                }

                // Runs on every up event that does not end a drag, after onRelease when the touch
                // was armed.
                callback.onChatheadTouch(view, event);
            }
        } else if (isBlocked() && event.getAction() == MotionEvent.ACTION_MOVE) {
            setDragging(true);
            // Drag moves return straight away and skip the gesture detector, so no scroll or fling
            // callbacks fire during a drag.
            return callback.onDrag(event);
        }

        // Up events also reach the detector after the handling above, so taps, double taps and
        // flings can still complete.
        boolean gestureResult = gestureDetector.onTouchEvent(event);

        // While armed by a double tap, the touch is always consumed
        if (!armed)
            retValue = gestureResult;

        return retValue;
    }

    /**
     * Only the results of onScroll, onSingleTap and onDown flow back as detector results. The
     * boolean results of onSwipeDown, onSwipeUp, onLongPress, onDrag's caller aside, onRelease and
     * onDragEnd are ignored.
     */
    public interface ChatheadTouchListener {

        public boolean onChatheadTouch(View v, MotionEvent event);

        public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX,
                                float distanceY);

        public boolean onSwipeDown();

        public boolean onSwipeUp();

        public boolean onSingleTap(MotionEvent motionEvent);

        public void onDoubleTap();

        public boolean onDown(MotionEvent ev);

        public boolean onLongPress(MotionEvent e);

        public boolean onDrag(MotionEvent motionEvent);

        public boolean onRelease(MotionEvent e);

        public boolean onDragEnd();
    }

    static class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        final TouchListener owner;

        MyGestureDetector(TouchListener owner) {
            super();
            this.owner = owner;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            owner.callback.onDoubleTap();
            // Enabling long press after the callback also clears blocked, so the hold that follows
            // starts a fresh drag sequence.
            owner.setLongPressEnabled(true);
            owner.armed = true;
            return true;
        }

        @Override
        public boolean onDown(MotionEvent ev) {

            if (!owner.armed)
                return owner.callback.onDown(ev);

            // Returning false while armed keeps the down out of the callback.
            return false;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2,
                               float velocityX, float velocityY) {

            try {
                // When inverted, the vertical positions are compared in reverse order
                float x1 = (!owner.inverted) ? event1.getX() : event2.getY();
                float x2 = (!owner.inverted) ? event2.getX() : event1.getY();
                float velocity = (!owner.inverted) ? velocityX : velocityY;

                // A swipe needs more than 120 px of travel and more than 200 px/s speed. For
                // example, x going from 300 to 150 at velocityX -500 gives 150 > 120, which calls
                // onSwipeUp. When inverted, moving down from y 100 to y 300 also gives x1 - x2 =
                // 200, which calls onSwipeUp. Anything below either threshold, or any exception
                // such as a null first event, returns false.
                if (x1 - x2 > 120 && Math.abs(velocity) > 200) {
                    owner.callback.onSwipeUp();
                    return true;
                }
                if (x2 - x1 > 120 && Math.abs(velocity) > 200) {
                    owner.callback.onSwipeDown();
                    return true;
                }
            } catch (Exception e) {
            }

            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Setting blocked makes onTouch route the following move events to onDrag.
            owner.setBlocked(true);
            owner.armed = false;
            owner.callback.onLongPress(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            return owner.callback.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return owner.callback.onSingleTap(motionEvent);
        }
    }
}
