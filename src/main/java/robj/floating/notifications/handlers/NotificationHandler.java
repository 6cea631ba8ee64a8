package robj.floating.notifications.handlers;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import robj.floating.notifications.App;
import robj.floating.notifications.R;
import robj.floating.notifications.models.Action;
import robj.floating.notifications.preferences.Prefs;
import robj.floating.notifications.preferences.Theme;
import robj.floating.notifications.utils.AppUtils;
import robj.floating.notifications.utils.PrefUtils;
import robj.floating.notifications.views.Chathead;

import ui.changelog.Changelog;

/**
 * Single entry point that passes notification events and preference reloads to the chat head,
 * ticker, context and extension handlers.
 */
public class NotificationHandler {
    private ChatheadHandler chatheadHandler;
    private ContextHandler contextHandler;
    private TickerHandler tickerHandler;
    private ExtensionHandler extensionHandler;

    private static NotificationHandler instance;

    public NotificationHandler() {
        // instance is set before the handlers are built, so a getInstance call made during their
        // construction returns this object.
        instance = this;
        chatheadHandler = new ChatheadHandler();
        contextHandler = new ContextHandler(getContext());
        tickerHandler = new TickerHandler();
        extensionHandler = new ExtensionHandler(getContext());
        initChatheads();
    }

    public static NotificationHandler getInstance() {
        // Created lazily on first use. The constructor assigns instance itself.
        if(instance == null) {
            new NotificationHandler();
        }
        return instance;
    }

    private void initChatheads() {
        int len = Prefs.getInstance().getApps().size();
        for (int i = 0; i < len; i++) {
            // Only apps with pinned set get a chat head posted at startup or after an app reload.
            if (Prefs.getInstance().getApp(i).pinned) {
                chatheadHandler.postAppNotification(Prefs.getInstance().getApp(i));
            }
        }
    }

    /**
     * @param visibilityState Visibility state for chat heads and ticker
     */
    public void setVisibility(int visibilityState) {
        chatheadHandler.setVisibilityState(visibilityState);
        tickerHandler.setVisibility(visibilityState);
    }

    /**
     * @param notification The notification to show
     */
    public void showNotification(Notification notification, String packageNameOrFilter) {
        chatheadHandler.postNotification(notification, Prefs.getInstance().getApp(packageNameOrFilter));
    }

    /**
     * @param statusBarNotification Statusbar notification to show as chat head
     */
    public void showStatusBarNotification(StatusBarNotification statusBarNotification) {
        String key = null;
        // getKey exists only from Lollipop (API 21) on. On older versions the key stays null.
        if(AppUtils.isLollipopOrLater()) {
            key = statusBarNotification.getKey();
        }
        chatheadHandler.showChatheadLater(new Chathead(statusBarNotification, key));
    }

    /**
     * @param statusBarNotification Statusbar notification to show as chat head
     */
    public void showStatusBarNotificationForPackage(StatusBarNotification statusBarNotification, String packageNameOrFilter) {
        Bundle extras = NotificationCompat.getExtras(statusBarNotification.getNotification());
        chatheadHandler.postStatusBarNotification(statusBarNotification, packageNameOrFilter, extras, Prefs.getInstance().getApp(statusBarNotification.getPackageName()));
    }

    /**
     * @param packageName The package name
     */
    public void removeNotificationsForPackage(String packageName) {
        contextHandler.setForegroundPackage(packageName);
        chatheadHandler.removePackage(packageName);
    }

    /**
     * @param text The text of the chat head
     * @param id The id of the chat head
     * @param pendingIntent The pending intent to start when tapping the chat head
     */
    public void postNotificationWithIntent(String packageName, String text, long id, PendingIntent pendingIntent) {
        chatheadHandler.postActionNotification(packageName, text, id, pendingIntent);
    }

    /**
     * @param chathead The chat head to show
     */
    public void addChathead(Chathead chathead) {
        chatheadHandler.showChatheadLater(chathead);
    }

    /**
     * @param enabled Should we use lockscreen mode?
     */
    public void setLockscreenMode(boolean enabled) {
        chatheadHandler.setLockscreen(enabled);
        // This flag is handed to the ticker's enqueue with each chat head.
        tickerHandler.setLockscreenMode(enabled);
    }

    public Context getContext() {
        return App.getInstance();
    }

    /**
     * @return True if the app is currently in foreground and disable on app behaviour should be applied
     */
    public boolean isAppInForeground(String packageName) {
        // Returns false when the not-open-window preference is off or the context handler is
        // suppressed, whatever app is in front.
        if (!Prefs.getInstance().getNotOpenWindow() || contextHandler.isSuppressed())
            return false;

        // From Lollipop the list holds only this app's own tasks, or none: the app in front is
        // then the one whose window the context handler saw come up last.
        List<ActivityManager.RunningTaskInfo> tasks =
                ((ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        String foreground = tasks.isEmpty() || tasks.get(0).topActivity.getPackageName().equals(getContext().getPackageName())
                ? contextHandler.getForegroundPackage() : tasks.get(0).topActivity.getPackageName();
        return packageName.equals(foreground);
    }

    /**
     * Check whether the context handler is enabled
     * @return True if context handler is enabled
     */
    public boolean isContextEnabled() {
        return contextHandler.isEnabled();
    }

    public void showChangelog() {
        Log.d("Service", "Showing changelog..");
        String title = getContext().getResources().getString(R.string.changelog_chathead);
        Intent changelogIntent = new Intent(getContext(), Changelog.class);
        changelogIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The three PendingIntents use request codes 0, 1 and 2. Both chooser intents share an
        // action and differ only in extras, so distinct codes keep one from replacing the other.
        PendingIntent changelogPendingIntent = PendingIntent.getActivity(getContext().getApplicationContext(), 0, changelogIntent, 0);

        //Open mail app
        Intent reviewIntent = new Intent(Intent.ACTION_SENDTO);
        // NEW_TASK is needed to start an activity from a non-activity context.
        reviewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        reviewIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Spaces in the subject are encoded as %20 so the mailto URI parses.
        reviewIntent.setData(Uri.parse("mailto:support@developer.example?subject=FN - Tell us what you think".replace(" ", "%20")));
        PendingIntent reviewChathead = PendingIntent.getActivity(getContext(), 1, Intent.createChooser(reviewIntent, "Tell us what you think"), 0);

        //Show market to rate app
        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=robj.floating.notifications"));
        rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        rateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent rateFn = PendingIntent.getActivity(getContext(), 2, Intent.createChooser(rateIntent, "Leave a review"), 0);

        ArrayList<Action> actions = new ArrayList<>();
        actions.add(new Action(R.drawable.action_on, "", "robj.floating.notifications", reviewChathead));
        if (!Prefs.isRatingLeft())
            actions.add(new Action(R.drawable.rating, "", "robj.floating.notifications", rateFn));

        Log.d("Service", "Adding changelog..");
        postNotificationWithIntent("robj.floating.notifications", title, 10235, changelogPendingIntent);
    }

    /**
     * Hide chat heads and the ticker and release the handlers
     */
    public void destroy() {
        chatheadHandler.hideChatheads();
        tickerHandler.setVisibility(View.GONE);
        contextHandler.destroy();
        // Stops extension broadcasts from reaching the handler after teardown.
        extensionHandler.unregisterExtensionReceiver();
    }

    /**
     * Dismiss all chat heads
     */
    public void dismissAllChatheads() {
        chatheadHandler.getListView().reset();
    }

    /**
     * Reload theme and apply changes
     */
    public void reloadTheme() {
        Prefs.getInstance().reloadTheme();
        chatheadHandler.refreshChatheads();
        tickerHandler.applyTheme();
    }

    /**
     * Reload settings
     */
    public void reloadSettings() {
        Prefs.getInstance().reloadSettingPrefs();
        contextHandler.reloadSettings();
    }

    /**
     * Reload animations
     */
    public void reloadAnimations() {
        Prefs.getInstance().reloadAnimPrefs();
        chatheadHandler.reloadAnimations();
    }

    /**
     * Reload whether to draw the update divider
     */
    public void reloadUpdateDivider() {
        Prefs.getInstance().setUpdateDivider(PrefUtils.getBooleanPref("updateDivider"));
    }

    /**
     * Reload all
     */
    public void reloadAll() {
        Prefs.getInstance().reload();
        chatheadHandler.refreshChatheads();
        tickerHandler.applyTheme();
        contextHandler.reloadSettings();
    }

    /**
     * Reload orientation and apply new orientation to chatheads
     */
    public void reloadOrientation() {
        Prefs.getInstance().reloadOrientation();
        // Preferences are reloaded before the chat heads read the new orientation.
        chatheadHandler.updateOrientation();
    }

    /**
     * Reload lockscreen preferences
     */
    public void reloadLockscreen() {
        Prefs.getInstance().reloadLockscreen();
        // The ticker's window type depends on the lockscreen preference, so its layout is rebuilt
        // after the reload.
        chatheadHandler.resetParams();
        tickerHandler.recreateLayout();
    }

    /**
     * Reload ticker preferences
     */
    public void reloadTicker() {
        Prefs.getInstance().reloadTickerPrefs();
        tickerHandler.recreateLayout();
    }

    /**
     * Reload applications
     */
    public void reloadApps() {
        // The app list is reloaded first, because both the chat head setup and the extension
        // service start read it.
        Prefs.getInstance().reloadApps();
        initChatheads();
        extensionHandler.startExtensionServices();
    }

    /**
     * Reset the theme's icons
     */
    public void applyTheme() {
        Theme.getInstance().resetIcons();
    }

    /**
     * Show ticker demo
     */
    public void showTickerDemo() {
        tickerHandler.showDemo();
    }
}
