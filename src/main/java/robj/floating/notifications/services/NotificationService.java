/*
 * Handles notification and window events through accessibility instead of the notification
 * listener. configureServiceInfo limits events to window-state and notification-state changes from
 * the union of configured apps and blacklisted packages. onAccessibilityEvent either clears a
 * package's shown notifications when its window changes, or forwards a clearable notification to
 * NotificationHandler. Nothing is handled unless migration is done and SecurityHandler returns
 * false.
 */
package robj.floating.notifications.services;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Notification;
import android.content.Intent;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import robj.floating.notifications.Global;
import robj.floating.notifications.handlers.NotificationHandler;
import robj.floating.notifications.preferences.Prefs;
import robj.floating.notifications.security.SecurityHandler;
import robj.floating.notifications.utils.PrefUtils;
import robj.floating.notifications.utils.ServiceUtils;
import robj.floating.notifications.utils.UpdateUtils;

public class NotificationService extends AccessibilityService {
    private NotificationHandler handler;

    private void configureServiceInfo() {
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        List<String> packages = new ArrayList<>();

        info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED | AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
        // The system delivers events of one type at most once per 100 ms.
        info.notificationTimeout = 100;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;

        for (int x = 0, len = Prefs.getInstance().getApps().size(); x < len; x++)
            packages.add(Prefs.getInstance().getApp(x).packageName);

        for (int x = 0, len = Prefs.getInstance().getBlacklist().size(); x < len; x++)
            packages.add((String) Prefs.getInstance().getBlacklist().get(x));

        // Removes duplicates through a HashSet; the order is lost, which a package filter does not
        // need. For example, apps [a, b] and blacklist [b, c] give three names.
        Set<String> hs = new HashSet<>();
        hs.addAll(packages);
        packages.clear();
        packages.addAll(hs);

        info.packageNames = new String[packages.size()];

        for (int x = 0, len = packages.size(); x < len; x++)
            info.packageNames[x] = packages.get(x);

        setServiceInfo(info);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (UpdateUtils.isMigrated()) {
            if (!SecurityHandler.getInstance().checkSecurity(true)) {
                final int eventType = event.getEventType();
                final String eventPackageName = event.getPackageName().toString();

                // A window change clears the package's notifications when either preference is on.
                // Because this branch is tested first, a window event never reaches the
                // notification branch.
                if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && (Prefs.getInstance().getStateChanged() || Prefs.getInstance().getBlacklistEnabled()))
                    handler.removeNotificationsForPackage(eventPackageName);
                else if (eventType == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED && !SecurityHandler.getInstance().checkSecurity(true)) {
                    if (Prefs.getInstance().hasApp(eventPackageName)) {
                        if ((!Prefs.getInstance().getBlacklistEnabled() || (Prefs.getInstance().getBlacklistRunning() || !handler.isContextEnabled())) && !handler.isAppInForeground(eventPackageName)) {
                            try {
                                Notification notification = (Notification) event.getParcelableData();
                                int flags = notification.flags;

                                // Skips notifications with the no-clear or ongoing flag, in line
                                // with the isOngoing filter in NotificationListener.
                                if (((flags & Notification.FLAG_NO_CLEAR) != Notification.FLAG_NO_CLEAR && (flags & Notification.FLAG_ONGOING_EVENT) != Notification.FLAG_ONGOING_EVENT)) {
                                    handler.showNotification(notification, eventPackageName);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (UpdateUtils.isMigrated())
            handler = new NotificationHandler();
        else
            UpdateUtils.showRestartNotification(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.destroy();
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onServiceConnected() {
        // false bypasses the cache, so connection always runs a fresh check; the filter and the
        // enabled flag are set only when it passes.
        if (!SecurityHandler.getInstance().checkSecurity(false)) {
            configureServiceInfo();
            PrefUtils.setBooleanPref(Global.PREF_SERVICE_ENABLED, true);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        if (UpdateUtils.isMigrated() && intent != null) {
            ServiceUtils.dispatchAction(intent, this, handler);

            // Runs after dispatch: APPS_CHANGED rebuilds the package filter so changes to the app
            // or blacklist lists take effect.
            if (!TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals("APPS_CHANGED"))
                configureServiceInfo();
        }

        return START_STICKY;
    }
}
