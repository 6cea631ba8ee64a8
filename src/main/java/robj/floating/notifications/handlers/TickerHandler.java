/*
 * Manages one Ticker view shown as an overlay window through WindowManager. The constructor
 * inflates the view, sizes and themes it, builds window parameters from Prefs and attaches it. The
 * visibility field records the last requested state, so recreateLayout can tell whether the view
 * is attached before it swaps in fresh parameters. showChathead queues a chat head into the ticker
 * along with the lockscreen flag set by setLockscreenMode.
 */
package robj.floating.notifications.handlers;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import robj.floating.notifications.App;
import robj.floating.notifications.R;
import robj.floating.notifications.preferences.Prefs;
import robj.floating.notifications.preferences.Theme;
import robj.floating.notifications.ticker.Ticker;
import robj.floating.notifications.views.Chathead;

public class TickerHandler {

    private Ticker tickerView;
    private WindowManager windowManager;
    /**
     * Set by the constructor, so each new TickerHandler replaces the one that getInstance returns.
     */
    private static TickerHandler instance;
    private WindowManager.LayoutParams layoutParams;
    private int visibility;
    private boolean lockscreenMode;

    /**
     * layoutParams must be built before setVisibility(View.VISIBLE), because addView uses them.
     */
    public TickerHandler() {
        instance = this;
        tickerView = (Ticker) (LayoutInflater.from(getContext())).inflate(R.layout.toast, null);

        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        initTickerView();
        applyTheme();
        layoutParams = createLayoutParams();
        setVisibility(View.VISIBLE);
    }

    public static TickerHandler getInstance() {
        if(instance == null) {
            new TickerHandler();
        }
        return instance;
    }

    final Context getContext() {
        return App.getInstance();
    }

    private WindowManager.LayoutParams createLayoutParams() {
        // The window is TYPE_PHONE by default and TYPE_SYSTEM_ERROR when the lockscreen preference
        // is on. It never takes key focus, so input goes to the window below.
        int windowType = WindowManager.LayoutParams.TYPE_PHONE;
        int layoutFlags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        if (Prefs.getInstance().getLockscreen()) {
            windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        if (Prefs.getInstance().getTickerOverStatusbar()) {
            layoutFlags = layoutFlags | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        }

        // Wraps its content and is pinned to the top-left corner at 0,0.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, windowType, layoutFlags, PixelFormat.TRANSLUCENT);
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        return layoutParams;
    }

    public void setVisibility(int visibility) {
        // Stored even when adding or removing fails. Any value other than GONE attaches the view,
        // so INVISIBLE adds it too.
        this.visibility = visibility;
        if (visibility == View.GONE) {
            try {
                windowManager.removeView(tickerView);
            } catch (Exception e) {
                //Could not remove view
            }
        } else {
            try {
                windowManager.addView(tickerView, layoutParams);
            } catch (Exception e) {
                Log.e("TickerHandler", "View already added");
            }
        }
    }

    public void showChathead(Chathead chathead) {
        // Passes the session flag from setLockscreenMode together with the stored lockscreen
        // preference.
        tickerView.enqueue(chathead, getContext(), lockscreenMode, Prefs.getInstance().getLockscreen());
    }

    public void setLockscreenMode(boolean lockscreenMode) {
        this.lockscreenMode = lockscreenMode;
    }

    public void initTickerView() {
        tickerView.setTickerWidth(windowManager);
        tickerView.updateLayout();
    }

    public void applyTheme() {
        tickerView.updateLayout();
        tickerView.setTickerBackground(Theme.getInstance().getTickerBgDrawable());
        tickerView.setTextColor(Theme.getInstance().getFontColor());
    }

    public void showDemo() {
        // The string is loaded in doInBackground and the demo chat head, which has no pending
        // intent, is queued in onPostExecute on the main thread.
        new AsyncTask<Void, Void, Chathead>() {
            @Override
            protected Chathead doInBackground(Void... params) {
                String title = getContext().getResources().getString(R.string.ticker_demo);
                return new Chathead("robj.floating.notifications", title, 213986, null);
            }

            @Override
            protected void onPostExecute(Chathead chathead) {
                showChathead(chathead);
            }
        }.execute();
    }

    public void recreateLayout() {
        // New parameters are built first. The view is then removed if the last state was not GONE
        // and re-added. Afterwards visibility is VISIBLE even if it was GONE before.
        layoutParams = createLayoutParams();
        if (visibility != View.GONE) {
            windowManager.removeView(tickerView);
        }
        setVisibility(View.VISIBLE);
    }
}
