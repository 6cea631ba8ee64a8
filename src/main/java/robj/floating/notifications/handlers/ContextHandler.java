/*
 * Tracks two pieces of state: whether a blacklisted app is in front and whether the screen is
 * locked. The constructor reads the blacklist pref and registers a screen broadcast receiver on
 * the given context; each screen-off or user-present broadcast updates locked and pushes
 * lockscreen mode to NotificationHandler. setForegroundPackage recomputes the blacklist state and
 * pushes visibility to NotificationHandler, and reloadSettings must be called after the blacklist
 * pref changes. destroy unregisters the receiver.
 */
package robj.floating.notifications.handlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import robj.floating.notifications.preferences.Prefs;

/**
 * Follows the context the user is in: while an app on the blacklist is in front, the chat heads
 * and the ticker are hidden; while the screen is locked, the chat heads run in lockscreen mode and
 * no app counts as being in front.
 */
public class ContextHandler {

    private final Context context;
    private final BroadcastReceiver screenReceiver;
    private boolean blacklistEnabled;
    private boolean enabled;
    /**
     * Starts false whatever the screen state is at construction, until the first broadcast
     * arrives.
     */
    private boolean locked;
    private String foregroundPackage;

    public ContextHandler(Context context) {
        this.context = context;
        // enabled is still false here, so this only reads the blacklist pref and changes no
        // visibility.
        reloadSettings();

        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Locked from screen off until the user unlocks.
                locked = Intent.ACTION_SCREEN_OFF.equals(intent.getAction());
                NotificationHandler.getInstance().setLockscreenMode(locked);
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(screenReceiver, filter);
    }

    /**
     * Called with the package whose window came to the front. Entering or leaving a blacklisted
     * app hides or shows the chat heads.
     */
    public void setForegroundPackage(String packageName) {
        foregroundPackage = packageName;
        boolean blacklisted = blacklistEnabled && Prefs.getInstance().getBlacklist().contains(packageName);
        // Visibility is pushed only on a change: with app A blacklisted, going A to B to C sets
        // GONE, then VISIBLE once, and C changes nothing.
        if (blacklisted != enabled) {
            enabled = blacklisted;
            NotificationHandler.getInstance().setVisibility(enabled ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * True while an app on the blacklist is in front.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The package whose window came to the front last, or null before any did.
     */
    public String getForegroundPackage() {
        return foregroundPackage;
    }

    /**
     * True while the screen is locked.
     */
    public boolean isSuppressed() {
        return locked;
    }

    /**
     * Turning the blacklist off shows the chat heads again at once.
     */
    public void reloadSettings() {
        blacklistEnabled = Prefs.getInstance().getBlacklistEnabled();
        // Turning the blacklist on hides nothing until the next setForegroundPackage call.
        if (!blacklistEnabled && enabled) {
            enabled = false;
            NotificationHandler.getInstance().setVisibility(View.VISIBLE);
        }
    }

    public void destroy() {
        // unregisterReceiver throws when the receiver is not registered, for example on a second
        // destroy; the stack trace is printed and the call returns normally.
        try {
            context.unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
