/*
 * Receives posted and removed status-bar notifications and hands those for configured apps to
 * NotificationHandler. A posted notification must pass the migration check, SecurityHandler, the
 * ongoing flag, the app list, the blacklist rules and a foreground check. It then waits 200 ms in
 * pendingNotifications, so a repost of the same notification within that time replaces the earlier
 * one. The static instance lets other components cancel notifications, and onStartCommand relays
 * window-state intents sent by WindowStateChanged. PREF_SERVICE_ENABLED tracks whether the
 * listener is bound or connected.
 */
package robj.floating.notifications.services;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import robj.floating.notifications.Global;
import robj.floating.notifications.handlers.NotificationHandler;
import robj.floating.notifications.models.PendingNotification;
import robj.floating.notifications.preferences.Prefs;
import robj.floating.notifications.security.SecurityHandler;
import robj.floating.notifications.utils.AppUtils;
import robj.floating.notifications.utils.PrefUtils;
import robj.floating.notifications.utils.ServiceUtils;
import robj.floating.notifications.utils.UpdateUtils;

@SuppressLint("NewApi")
public class NotificationListener extends NotificationListenerService {

    /**
     * Stays null when migration had not happened at onCreate; the callbacks that use it first
     * check UpdateUtils.isMigrated.
     */
    NotificationHandler handler;
    /**
     * Raw list of PendingNotification, locked on itself; indexOf relies on
     * PendingNotification.equals to find a repost.
     */
    ArrayList pendingNotifications = new ArrayList();
    private static NotificationListener instance;
    /**
     * One thread, so the delayed display tasks run one at a time.
     */
    private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private ArrayList<String> ignoredPackages = new ArrayList<>();
    /**
     * Key of a notification just cancelled by the app or removed from an ignored package. The next
     * post for a configured app that carries this key is skipped, and the key is then cleared.
     */
    private String lastKey = "";

    public static NotificationListener getInstance() {
        return instance;
    }

    private void queueNotification(StatusBarNotification sbn) {
        if (!isIgnored(sbn)) {
            PendingNotification notification = new PendingNotification(sbn);

            // The scheduler thread takes entries off the list while this one adds them.
            synchronized (pendingNotifications) {
                int index = pendingNotifications.indexOf(notification);
                // A matching entry is still waiting. If that entry is a group summary, the new
                // post is dropped. Otherwise the old task is cancelled and the entry replaced, so
                // several posts within 200 ms end as one display of the latest.
                if (index >= 0) {
                    if (NotificationCompat.isGroupSummary(((PendingNotification) pendingNotifications.get(index)).getStatusBarNotification().getNotification()))
                        return;
                    else {
                        ((PendingNotification) pendingNotifications.get(index)).getFuture().cancel(false);
                        pendingNotifications.remove(index);
                    }
                }

                // Each firing task shows whatever entry is at the head of the list, not
                // necessarily the one it was scheduled with. Every replaced entry has its task
                // cancelled, so tasks and entries are added and removed in pairs.
                ScheduledFuture<?> future = scheduler.schedule(new Runnable() {
                    public void run() {
                        synchronized (pendingNotifications) {
                            if (pendingNotifications.size() > 0) {
                                PendingNotification pending = (PendingNotification) pendingNotifications.get(0);
                                pendingNotifications.remove(0);
                                handler.showStatusBarNotificationForPackage(pending.getStatusBarNotification(), pending.getKey());
                            }
                        }
                    }
                }, 200, TimeUnit.MILLISECONDS);

                // The future is stored on the entry so a later duplicate can cancel it.
                notification.setFuture(future);

                pendingNotifications.add(notification);
            }
        }
    }

    private void setListenerActive(boolean state) {
        PrefUtils.setBooleanPref(Global.PREF_SERVICE_ENABLED, state);
    }

    /**
     * Only onNotificationRemoved consults this list.
     */
    private void addIgnoredPackages() {
        ignoredPackages.add("com.google.android.talk3");
        ignoredPackages.add("com.google.android.apps.messaging");
    }

    /**
     * Always false, so every posted notification that reaches queueNotification is queued.
     */
    private boolean isIgnored(StatusBarNotification sbn) {
        return false;
    }

    /**
     * Lollipop and later give a unique key. Older versions use only the numeric id, so two
     * packages using the same id produce the same key.
     */
    private String getNotificationKey(StatusBarNotification sbn) {
        if (AppUtils.isLollipopOrLater())
            return sbn.getKey();
        else
            return String.valueOf(sbn.getId());
    }

    /**
     * The key is recorded before cancelling so that one following post with this key is skipped.
     */
    public void cancelNotificationKey(String key) {
        lastKey = key;
        cancelNotification(key);
    }

    public void cancelNotificationByTag(String pkg, String tag, int id) {
        cancelNotification(pkg, tag, id);
    }

    @Override
    public IBinder onBind(Intent intent) {
        IBinder result = super.onBind(intent);

        setListenerActive(true);

        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        addIgnoredPackages();
        // Marked inactive at creation; onBind and onListenerConnected set it back to true.
        setListenerActive(false);

        // Without migration, handler stays null and a restart notification is shown instead.
        if (UpdateUtils.isMigrated())
            handler = new NotificationHandler();
        else
            UpdateUtils.showRestartNotification(this);

        Log.d("NotificationListener", "Running..");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            handler.destroy();
        }

        // The executor accepts no new tasks after this.
        scheduler.shutdown();
        setListenerActive(false);
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        setListenerActive(true);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (UpdateUtils.isMigrated()) {
            // checkSecurity(true) may reuse a cached false for up to five minutes.
            if (!SecurityHandler.getInstance().checkSecurity(true)) {
                if (!sbn.isOngoing()) {
                    if (!Prefs.getInstance().getApps().isEmpty() && Prefs.getInstance().hasApp(sbn.getPackageName())) {
                        // Passes when the blacklist is off, or the blacklist is running, or the
                        // handler's context is disabled, and in every case the app must not be in
                        // the foreground.
                        if ((!Prefs.getInstance().getBlacklistEnabled() || (Prefs.getInstance().getBlacklistRunning() || !handler.isContextEnabled())) && !handler.isAppInForeground(sbn.getPackageName())) {
                            if (!lastKey.equals(getNotificationKey(sbn)))
                                queueNotification(sbn);
                        }

                        // Cleared after any post from a configured app, so a recorded key
                        // suppresses at most the very next such post.
                        lastKey = "";
                    }
                }
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        if (UpdateUtils.isMigrated()) {
            if (!Prefs.getInstance().getApps().isEmpty() && Prefs.getInstance().hasApp(sbn.getPackageName())) {
                // Every removal for a configured app is passed to the handler, whichever package
                // it comes from.
                handler.showStatusBarNotification(sbn);

                // For the ignored packages, the removed key is kept so that a post with the same
                // key right after the removal is skipped once.
                if (ignoredPackages.contains(sbn.getPackageName()))
                    lastKey = getNotificationKey(sbn);
            }
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        if (UpdateUtils.isMigrated() && intent != null) {
            if (!TextUtils.isEmpty(intent.getAction())) {
                try {
                    // WINDOWSTATECHANGED carries the package name in the "package" extra. Any
                    // other action goes to ServiceUtils.dispatchAction.
                    if (intent.getAction().equals("WINDOWSTATECHANGED")) {
                        if (Prefs.getInstance().getStateChanged() || Prefs.getInstance().getBlacklistEnabled())
                            handler.removeNotificationsForPackage(intent.getStringExtra("package"));
                    } else
                        ServiceUtils.dispatchAction(intent, this, handler);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        boolean result = super.onUnbind(intent);

        setListenerActive(false);

        return result;
    }
}
