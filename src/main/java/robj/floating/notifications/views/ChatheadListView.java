/*
 * A RecyclerView of chatheads that switches between two states. Collapsed, it is one icon-sized
 * square showing the head; expanded, it is a row or column sized to all items. TouchListener
 * forwards gestures to the callbacks here: onDown picks the head and queues a delayed expand,
 * onSingleTap delays handleClick by the double-tap threshold, and onDoubleTap cancels both pending
 * runnables. currentPosition, previousPosition, headTouched and scrolling are shared across these
 * callbacks to tell taps on the head, taps on items and scrolls between items apart. Results go
 * out through ListViewListener, which must be set before touches or collapse changes, since most
 * calls to it don't check for null.
 */
package robj.floating.notifications.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import robj.floating.notifications.handlers.ChatheadHandler;
import robj.floating.notifications.preferences.Prefs;

public class ChatheadListView  extends RecyclerView implements TouchListener.ChatheadTouchListener {

    /**
     * An empty message sent with the same delay as expandRunnable. It stays queued until the delay
     * passes, and while it does, onDown treats a collapsed touch as a touch on items rather than a
     * new head touch.
     */
    private static final int MSG_EXPAND = 1;
    private ChatheadAdapter adapter;
    private boolean collapsed = true;
    /**
     * Starts at -1 (nothing selected); setCurrentPosition keeps it in step with the adapter's
     * selected position.
     */
    private int currentPosition = -1;
    /**
     * Snapshot of currentPosition taken at each onDown, compared by isPositionChanged to tell a
     * tap from a move to another item.
     */
    private int previousPosition;
    /**
     * headTouched means the down landed on the collapsed head, scrolling latches once a scroll
     * moves the selection, and headAtEnd makes the head the last adapter item instead of the
     * first.
     */
    private boolean headTouched, scrolling, headAtEnd;
    private Rect hitRect;
    /**
     * Kept so onDoubleTap and the swipe callbacks can remove them from the handler before they
     * run.
     */
    private Runnable expandRunnable, tapRunnable;
    ListViewListener listViewListener;
    private Handler handler = new Handler();

    private TouchListener touchListener;

    public ChatheadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ChatheadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChatheadListView(Context context) {
        super(context);
        init();
    }

    public static int getChatheadSize(boolean collapsed) {
        int size = Prefs.getInstance().getIconSize();
        if(!collapsed) {
            // The compound assignment truncates back to int: 100 gives 110, and 45 gives 49 (from
            // 49.5).
            size *= 1.1f;
        }
        return size;
    }

    /**
     * Codes follow the log names: 0 tap, 1 double tap, 2 left swipe, 3 right swipe, 4 long press.
     * Only code 1 reaches the listener, mapped to the double-tap action preference, and code 4
     * vibrates for 200 ms. Calls with a negative position or null chathead do nothing.
     */
    private void onGesture(int gesture, int position, Chathead chathead) {
        if(position > -1 && chathead != null) {
            switch (gesture) {
                case 0:
                    Log.i("onTouch", "Tap");
                    break;
                case 1:
                    Log.i("onTouch", "Double Tap");
                    // A double tap on the head also cancels the pending expand and click.
                    if(position == getHead()){
                        onDoubleTap();
                    }
                    listViewListener.onGesture(Prefs.getInstance().getDoubleTapAction(), position, chathead);
                    break;
                case 2:
                    Log.i("onTouch", "Left Swipe");
                    break;
                case 3:
                    Log.i("onTouch", "Right Swipe");
                    break;
                case 4:
                    Log.i("onTouch", "Long Press");
                    Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(200);
                    break;
            }
        }
    }


    private void init() {

        adapter = new ChatheadAdapter(getContext());
        swapAdapter(adapter, false);
        setHasFixedSize(false);
        setLayoutManager(new LinearLayoutManager(getContext()));
        setItemAnimator(new DefaultItemAnimator());
        setOverScrollMode(OVER_SCROLL_NEVER);
        // Created after the layout manager; setOrientation later relies on both the
        // LinearLayoutManager and this listener.
        touchListener = new TouchListener(this);
        setOnTouchListener(touchListener);

    }

    private int getExpandedWidth() {
        // Expanded length is icon size times item count, falling back to WRAP_CONTENT when it
        // exceeds the screen. Icon 100 with 5 items on a 1080 px screen gives 500; 12 items give
        // 1200, so WRAP_CONTENT.
        int size = Prefs.getInstance().getIconSize() * adapter.getItemCount();
        return size > getContext().getResources().getDisplayMetrics().widthPixels ? ViewGroup.LayoutParams.WRAP_CONTENT : size;
    }
    private int getExpandedHeight() {
        int size = Prefs.getInstance().getIconSize() * adapter.getItemCount();
        return size > getContext().getResources().getDisplayMetrics().heightPixels ? ViewGroup.LayoutParams.WRAP_CONTENT : size;
    }

    private boolean isVertical() {
        return getLayoutManager().canScrollVertically();
    }

    private void collapse() {
        setCollapsed(true);
    }
    private void scheduleExpand() {
        expandRunnable = new Runnable() {
            @Override
            public void run() {
                setCollapsed(false);
                listViewListener.onExpand();
            }
        };
        int expandDelay = Prefs.getInstance().getDoubleTapThreshold();
        // Both use the double-tap threshold as delay, so a second tap inside that window can still
        // cancel the expand.
        handler.sendEmptyMessageDelayed(MSG_EXPAND, expandDelay);
        handler.postDelayed(expandRunnable, expandDelay);
    }

    private boolean isTappingHead() {
        // True only when expanded, the down was a head touch and the selection is still the head.
        return !isCollapsed() && isHeadTouched() && getCurrentPosition() == getHead();
    }

    private boolean isHeadTouched() {
        return headTouched;
    }

    final void handleClick() {
        Log.i("", "Click");
        if(isHeadTouched() || isPositionChanged()) {
            // A tap on a non-head chathead is forwarded as ACTION_LAUNCH. A touch with no head
            // touch and no position change collapses the list.
            if(getCurrentPosition() != getHead() && (getCurrentChathead().isEmpty() || headTouched)) {
                listViewListener.onGesture(Prefs.ACTION_LAUNCH, getCurrentPosition(), getCurrentChathead());
            }
        } else {
            collapse();
        }
    }


    public int getChildIndexAt(int x, int y) {
        int index = -1;
        if (hitRect == null) {
            hitRect = new Rect();
        }
        // Children are scanned from last to first so the topmost drawn child wins; invisible
        // children are skipped and -1 means no hit.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            if(child.getVisibility() == View.VISIBLE) {
                child.getHitRect(hitRect);
                if (hitRect.contains(x, y)) {
                    index = i;
                    break;
                }
            }

        }
        return index;
    }


    public int getPositionAt(MotionEvent e) {
        //get the co-ordinates of the x/y at which the tap took place
        int ex = (int) e.getX();
        int ey = (int) e.getY();

        //get the index of the view at the position of the touch.
        int position = getChildIndexAt(ex, ey);

        //then adjust the index by the offset.
        View topChild = getChildAt(0);
        // Child indices count from the first attached child, so its adapter position is added:
        // child index 2 with the first child at position 3 gives position 5.
        int offSet = (topChild == null) ? 0 : getLayoutManager().getPosition(topChild);

        return position + offSet;

    }

    public Chathead getChathead(int position) {
        return adapter.getChathead(position);
    }

    public Chathead getChatheadForNotification(StatusBarNotification sbn, String groupKey) {
        return adapter.findByNotification(sbn, groupKey);
    }

    public Chathead getChatheadByPackage(String packageName) {
        return adapter.findByPackage(packageName);
    }

    public Chathead findChathead(String packageName, long id) {
        Chathead head = null;
        // Linear scan returning the first chathead with matching package and notification id, or
        // null.
        for(int i = 0, c = adapter.getItemCount(); i < c; i++) {
            if(adapter.getChathead(i).getPackageName().equals(packageName) && adapter.getChathead(i).getNotificationId() == id) {
                head = adapter.getChathead(i);
                break;
            }
        }
        return head;
    }

    public interface ListViewListener {
        void onDrag(MotionEvent event);
        void onCollapse();
        void onExpand();
        void onDragEnd();
        boolean onHeadChanged(int position);
        void onGesture(int gesture, int position, Chathead chathead);
    }

    /**
     * Expanded, the list is only resized. Collapsed, setCollapsed(true) runs again, which resizes
     * to the icon, or to 1x1 when empty, and calls onCollapse.
     */
    public void reset() {
        adapter.removeUnpinned();
        if(!isCollapsed()) {
            refreshSize();
        } else {
            setCollapsed(true);
        }
    }

    public void addChathead(Chathead chathead) {
        // New chatheads go in at index 0, shifting every existing item down by one.
        adapter.insertItem(0, chathead);
        if(isCollapsed()) {
            adapter.notifyDataSetChanged();
        }
        // The first chathead always starts collapsed.
        if(adapter.getItemCount() == 1) {
            setCollapsed(true);
        }
        if(!isCollapsed()) {
            // When expanded, a selection at 0 moves to 1 so it stays on the chathead that was just
            // shifted down.
            if(getCurrentPosition() == 0) {
                setCurrentPosition(1);
            }
            refreshSize();
        }
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean consume = false;
        // While the head is touched, the selection follows the finger (e2). scrolling latches true
        // once the position differs from the one before this event, and only onChatheadTouch
        // clears it.
        if (isHeadTouched()) {
            int prevPosition = getCurrentPosition();
            setCurrentPosition(e2);

            if(!isScrolling()) {
                setScrolling(prevPosition != getCurrentPosition());
            }
            consume = true;
        }
        // Collapsed scrolls are always consumed, so the single head never scrolls.
        if (isCollapsed()) {
            consume = true;
        }
        return consume;
    }

    @Override
    public boolean onChatheadTouch(View v, MotionEvent event) {
        boolean consume = false;
        //Click
        if (isTappingHead()) {
            collapse();
            consume = true;
        }
        //Scrolling
        else if(isScrolling() && isPositionChanged() && isHeadTouched() && getPositionAt(event) > -1) {
            onGesture(0, getCurrentPosition(), getCurrentChathead());
            onSingleTap(event);
            consume = true;
        } else {
            setScrolling(false);
        }
        return consume;
    }

    public void refreshSize() {
        setSize(getChatheadSize(collapsed));
    }


    public boolean selectChathead(Chathead head) {
        // dismissChathead returns the removed index, or a negative value when nothing was removed.
        int index = adapter.dismissChathead(head);
        boolean changed = index >= 0;
        if(changed) {
            // The item that took the removed index is selected; if the last item went, the one
            // before it is. With 3 items, removing index 2 leaves 2 items and selects 1. Removing
            // the only item collapses.
            if(index < adapter.getItemCount()) {
                setCurrentPosition(index);
            } else {
                int position = index - 1;
                if(index > 0) {
                    setCurrentPosition(position);
                } else {
                    setCollapsed(true);
                }
            }
            if(!isCollapsed()) {
                // When expanded, the resize waits 1000 ms rather than happening at once.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshSize();
                    }
                }, 1000);
            }
        }
        return changed;
    }

    public void clearChatheads(String packageName) {
        // Iterates backwards so each removal shifts only indices already visited.
        for (int i = adapter.getItemCount() - 1; i >= 0; i--)
            if (adapter.getChathead(i).getPackageName().equals(packageName))
                adapter.dismissChathead(adapter.getChathead(i));
        if(!isCollapsed()) {
            refreshSize();
        }
    }

    public void setHeadAtEnd(boolean headAtEnd) {
        this.headAtEnd = headAtEnd;
    }

    public void setSize(int size) {
        // The cross axis always equals size, and the main axis is size when collapsed or the
        // expanded length otherwise. Fresh RelativeLayout params replace the old ones, so earlier
        // rules and margins are not kept.
        RelativeLayout.LayoutParams params;
        if(isVertical()) {
            params = new RelativeLayout.LayoutParams(size, isCollapsed() ? size : getExpandedHeight());
        } else {
            params = new RelativeLayout.LayoutParams(isCollapsed() ? size : getExpandedWidth(), size);
        }
        setLayoutParams(params);
    }

    @Override
    public boolean onSingleTap(MotionEvent e) {
        tapRunnable = new Runnable() {
            @Override
            public void run() {
                handleClick();
            }
        };
        // The click waits the double-tap threshold so a second tap can cancel it via onDoubleTap.
        handler.postDelayed(tapRunnable, Prefs.getInstance().getDoubleTapThreshold());
        return true;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    @Override
    public boolean onRelease(MotionEvent event) {
        // Reports gesture code 1, which onGesture handles as a double tap; the return value is the
        // collapsed state.
        onGesture(1, getCurrentPosition(), getCurrentChathead());
        return isCollapsed();
    }

    @Override
    public void onDoubleTap() {
        if (expandRunnable != null) {
            handler.removeCallbacks(expandRunnable);
        }

        if(tapRunnable != null) {
            handler.removeCallbacks(tapRunnable);
        }
    }




    @Override
    public boolean onDown(MotionEvent event) {
        boolean consume = true;
        // Any touch hides the notification first.
        ChatheadHandler.getInstance().setNotificationVisible(false);
        previousPosition = getCurrentPosition();
        // A collapsed touch with no expand pending starts a head touch: the head is selected and
        // an expand is queued. Otherwise the touched item is selected and the event is not
        // consumed.
        if(isCollapsed() && !handler.hasMessages(MSG_EXPAND)) {
            headTouched = true;
            scheduleExpand();
            setCurrentPosition(getHead());
        } else {
            headTouched = false;
            setCurrentPosition(event);
            consume = false;
        }
        return consume;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    @Override
    public boolean onLongPress(MotionEvent event) {
        boolean consume;
        // Positions past the last item are not handled.
        if(getCurrentPosition() >= getAdapter().getItemCount()) {
            consume = false;
        } else {
            onGesture(4, getCurrentPosition(), getCurrentChathead());
            consume = true;
        }
        return consume;
    }

    @Override
    public boolean onSwipeDown() {
        // Pending expand and click are cancelled before the swipe is reported, so a swipe never
        // also acts as a tap.
        onDoubleTap();
        onGesture(3, getCurrentPosition(), getCurrentChathead());
        return false;
    }

    @Override
    public boolean onDrag(MotionEvent event) {
        listViewListener.onDrag(event);
        return true;
    }

    @Override
    public boolean onSwipeUp() {
        onDoubleTap();
        onGesture(2, getCurrentPosition(), getCurrentChathead());

        return false;
    }

    @Override
    public ChatheadAdapter getAdapter() {
        return adapter;
    }

    public Chathead getCurrentChathead() {
        return getAdapter().getChathead(getCurrentPosition());
    }

    public int getCurrentPosition() {
        return currentPosition;
    }


    public int getHead() {
        // Either the first or the last index; with headAtEnd and an empty adapter this is -1.
        return !headAtEnd ? 0 : adapter.getItemCount() - 1;
    }

    public int getOrientation() {
        return ((LinearLayoutManager) getLayoutManager()).getOrientation();
    }

    public boolean isPositionChanged() {
        return previousPosition != getCurrentPosition();
    }

    @Override
    public boolean onDragEnd() {
        listViewListener.onDragEnd();
        return false;
    }

    @SuppressLint("NewApi")
    public void setCollapsed(boolean collapsed) {
        int size = getChatheadSize(collapsed);

        // With headAtEnd, the adapter order flips when the collapsed state changes, so only the
        // expanded list is reversed.
        if(headAtEnd && this.collapsed != collapsed) {
            adapter.toggleReversed();
        }
        this.collapsed = collapsed;
        if(collapsed) {
            // The collapsed branch edits the existing params in place, so layout params must
            // already be set. An empty list shrinks to 1x1.
            ViewGroup.LayoutParams params = getLayoutParams();
            if(getAdapter().getItemCount() > 0) {
                params.width = size;
                params.height = size;
            } else {
                params.width = 1;
                params.height = 1;
            }

            setLayoutParams(params);
            listViewListener.onCollapse();

        } else {

            // Expanded uses getChatheadSize(false), 110% of the icon, as the cross-axis size.
            setSize(size);
            listViewListener.onExpand();
            if(headAtEnd) {
                // With headAtEnd the head index changes after the reversal, so the snapshot is
                // moved to it and a release on the head doesn't count as a position change.
                previousPosition = getHead();
            }

            // The current position is reported only when it is within the adapter's range.
            if(listViewListener != null && (currentPosition < adapter.getItemCount())) {
                listViewListener.onHeadChanged(currentPosition);
            }
        }
        getAdapter().setDragging(this.collapsed);
        // Drops the attached children so the next layout pass adds them again in the new size and
        // order.
        getLayoutManager().removeAllViews();
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        // The listener hears about selection changes only while expanded.
        getAdapter().setSelectedPosition(currentPosition);
        if(listViewListener != null && !collapsed) {
            listViewListener.onHeadChanged(this.currentPosition);
        }
    }

    public void setCurrentPosition(MotionEvent e) {
        int position = getPositionAt(e);
        // Misses and unchanged positions are ignored, so a scroll over one item calls
        // setCurrentPosition only once.
        if(position > -1 && currentPosition != position) {
            setCurrentPosition(position);
        }
    }
    public void setListViewListener(ListViewListener listViewListener ) {
        this.listViewListener = listViewListener;
    }

    public void setOrientation(int orientation) {
        ((LinearLayoutManager) getLayoutManager()).setOrientation(orientation);
        // Horizontal lists invert the touch listener's axis handling.
        touchListener.setInverted(orientation == LinearLayoutManager.HORIZONTAL);
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

}
