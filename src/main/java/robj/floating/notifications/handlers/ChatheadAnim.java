/*
 * Base class that drives the collapsed stack's idle state with one delayed runnable on the main
 * thread. startIdleTimer arms it, goIdle runs when it fires and animates the subclass's view, and
 * animateHead withdraws both the pending runnable and any running animation before restoring the
 * view. Subclasses supply the view, its window params, the drag state and what an action does.
 */
package robj.floating.notifications.handlers;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import robj.floating.notifications.preferences.Prefs;
import robj.floating.notifications.views.Chathead;
import robj.floating.notifications.views.ChatheadListView;

/**
 * Idle animations of the collapsed stack. After the dock timeout (ms) with no activity, docking
 * slides the stack towards the side edge it sits on until only dockShowing percent of it shows,
 * and fading lowers it to fadeAlpha percent. A new notification, a drag or an expand brings it
 * back.
 */
public abstract class ChatheadAnim {

    private static final int ANIMATION_DURATION = 300;

    /**
     * Posting on the main looper makes goIdle, and so the view animations, run on the UI thread
     * whichever thread called startIdleTimer.
     */
    private final Handler idleHandler = new Handler(Looper.getMainLooper());
    /**
     * One shared instance, so removeCallbacks can withdraw a pending countdown; at most one is
     * ever queued.
     */
    private final Runnable idleRunnable = new Runnable() {
        @Override
        public void run() {
            goIdle();
        }
    };

    public abstract View getAnimatedView();

    public abstract WindowManager.LayoutParams getLayoutParams();

    public abstract boolean isMoved();

    public abstract void onChatheadAction(int action, int index, Chathead chathead);

    /**
     * The list reports gestures as action codes (Prefs.ACTION_*): tap launches, a double tap runs
     * the configured action.
     */
    public void onGesture(int gesture, int position, Chathead chathead) {
        onChatheadAction(gesture, position, chathead);
    }

    /**
     * Restarts the countdown to the idle state; immediately skips the timeout.
     */
    public void startIdleTimer(boolean immediately) {
        idleHandler.removeCallbacks(idleRunnable);
        // With docking and fading both off nothing is posted, so the stack never goes idle; the
        // removal above still cancels an earlier countdown.
        if (Prefs.getInstance().getDock() || Prefs.getInstance().getFade()) {
            idleHandler.postDelayed(idleRunnable, immediately ? 0 : Prefs.getInstance().getDockTimeout());
        }
    }

    /**
     * Brings the stack back to full view and opacity. With animate it slides back and the idle
     * countdown starts again; without, it jumps back and stays until the next startIdleTimer.
     */
    public void animateHead(boolean animate) {
        idleHandler.removeCallbacks(idleRunnable);
        View view = getAnimatedView();
        // Stops a running dock or fade so it can't keep moving the view after it is restored.
        view.animate().cancel();
        if (animate) {
            view.animate().translationX(0).alpha(1f).setDuration(ANIMATION_DURATION);
            startIdleTimer(false);
        } else {
            view.setTranslationX(0);
            view.setAlpha(1f);
        }
    }

    /**
     * Applies changed sizes or animation prefs: back to full view, then the countdown again.
     */
    public void refreshAnimation() {
        // animateHead(false) leaves no countdown pending, so it is armed again right after.
        animateHead(false);
        startIdleTimer(false);
    }

    public void reloadAnimations() {
        refreshAnimation();
    }

    /**
     * Only a collapsed stack that is not being dragged goes idle.
     */
    private void goIdle() {
        View view = getAnimatedView();
        // getAnimatedView must return a ChatheadListView for this cast. A dragged or expanded
        // stack is left as is and only goes idle after the next startIdleTimer.
        if (isMoved() || !((ChatheadListView) view).isCollapsed()) {
            return;
        }
        if (Prefs.getInstance().getDock()) {
            // Width 200 px with dockShowing 25 gives 200 * 75 / 100f = 150 px moved off screen,
            // leaving 50 px showing.
            float hidden = view.getWidth() * (100 - Prefs.getInstance().getDockShowing()) / 100f;
            // Only a right horizontal gravity slides right; left, centre or no gravity slide left
            // by the negative amount.
            boolean right = (getLayoutParams().gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT;
            view.animate().translationX(right ? hidden : -hidden).setDuration(ANIMATION_DURATION);
        }
        // view.animate() returns the same animator both times, so docking and fading run together
        // over one duration.
        if (Prefs.getInstance().getFade()) {
            // fadeAlpha is a percentage: 40 gives alpha 0.4.
            view.animate().alpha(Prefs.getInstance().getFadeAlpha() / 100f).setDuration(ANIMATION_DURATION);
        }
    }
}
