/*
 * Test helpers that drive the app the way Android and a user would. start installs two fake apps
 * and runs the home screen. listener creates the notification listener and hands it the service
 * start that saving the chosen apps triggers. notification and sbn build posted notifications. The
 * other helpers find the app's floating windows through the shadow window manager, send touches,
 * read sent broadcasts and pump the main looper. Tests call start and then listener in their
 * setup, before anything is posted.
 */
package robj.floating.notifications;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Icon;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import robj.floating.notifications.handlers.ChatheadHandler;
import robj.floating.notifications.models.AppObject;
import robj.floating.notifications.preferences.Prefs;
import robj.floating.notifications.services.NotificationListener;
import robj.floating.notifications.utils.ServiceUtils;
import robj.floating.notifications.views.ChatheadListView;
import ui.main.FromHome;
import ui.main.HomeActivity;

/**
 * The host's side of a test: a signed install on a device with mounted storage and two other apps,
 * the launcher's first start, the listener service Android creates, and notifications it posts.
 */
public final class Harness {
    /**
     * Package names of the two fake apps that start installs; tests pass them to chosen and sbn.
     */
    public static final String CHAT = "com.example.chat", MAIL = "com.example.mail";

    public static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /** The sandbox keeps statics between tests: the app's singletons start empty, as in a new process. */
    public static void start() throws Exception {
        FromHome.freshInstall();
        install(CHAT, 0xffff0000);
        install(MAIL, 0xff0000ff);
        // setup takes the activity through create, start and resume, so its preference conversion
        // and migrations run here.
        Robolectric.buildActivity(HomeActivity.class).setup();
    }

    private static void install(String pkg, int color) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app().getPackageManager()).installPackage(info);
        // Each fake app gets a solid icon of a different colour.
        shadowOf(app().getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(color));
    }

    public static String tickerText(View ticker) {
        // Reads the view the ticker's switcher currently shows.
        return ((TextView) ((TextSwitcher) ticker.findViewById(R.id.tvToast)).getCurrentView()).getText().toString();
    }

    /** Android creates the listener once access is granted; the Apps screen saves the chosen apps and sends APPS_CHANGED. */
    public static NotificationListener listener(AppObject... apps) throws Exception {
        NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
        for (AppObject app : apps)
            Prefs.getInstance().addApp(app);
        Prefs.getInstance().saveAppsToDBIfNeeded();
        final Intent[] started = new Intent[1];
        // Saving the apps starts a service. The wait polls until that intent appears, and it is
        // then delivered to the listener as its first start command, with start id 1.
        await(() -> (started[0] = shadowOf(app()).getNextStartedService()) != null);
        listener.onStartCommand(started[0], 0, 1);
        return listener;
    }

    /** As the screens do after storing a setting. */
    public static void send(NotificationListener listener, String action) {
        ServiceUtils.startServiceWithAction(app(), action);
        // The started intent is taken back from the shadow's record and delivered by hand with
        // start id 2; idling then runs whatever the reload posted.
        listener.onStartCommand(shadowOf(app()).getNextStartedService(), 0, 2);
        ShadowLooper.idleMainLooper();
    }

    public static AppObject chosen(String pkg, boolean stack, boolean actionButtons, boolean pinned, boolean headsUp) {
        // Only stack, actionButtons, pinned and headsUp vary; the other flags are fixed, and the
        // eighth argument is always true.
        return new AppObject(pkg, false, stack, false, actionButtons, false, pinned, true, headsUp);
    }

    public static PendingIntent broadcast(String action) {
        // The request code and the action both come from the string, so repeated calls with one
        // action produce matching PendingIntents.
        return PendingIntent.getBroadcast(app(), action.hashCode(), new Intent(action), 0);
    }

    /** Actions are pairs of title and PendingIntent; a "Reply..." action takes remote input. */
    public static Notification.Builder notification(String pkg, int id, String title, String text, Object... actions) {
        Notification.Builder builder = new Notification.Builder(app()).setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle(title).setContentText(text).setContentIntent(broadcast("open." + pkg + id));
        // actions alternates titles and PendingIntents, so an odd-length list fails when the
        // missing intent is read.
        for (int i = 0; i < actions.length; i += 2) {
            Notification.Action.Builder action = new Notification.Action.Builder(Icon.createWithResource(pkg, android.R.drawable.ic_menu_send), (String) actions[i], (PendingIntent) actions[i + 1]);
            if (((String) actions[i]).startsWith("Reply"))
                action.addRemoteInput(new android.app.RemoteInput.Builder("reply").setLabel("Reply").build());
            builder.addAction(action.build());
        }
        return builder;
    }

    public static StatusBarNotification sbn(String pkg, int id, Notification notification) {
        return new StatusBarNotification(pkg, pkg, id, null, 10000 + id, 0, notification, Process.myUserHandle(), null, System.currentTimeMillis());
    }

    public static StatusBarNotification sbn(String pkg, int id, String title, String text, Object... actions) {
        return sbn(pkg, id, notification(pkg, id, title, text, actions).build());
    }

    public static ChatheadListView list() {
        return ChatheadHandler.getInstance().getListView();
    }

    /** The floating window that holds the view with this id, or null when none is added. */
    public static View window(int id) {
        // Searches every view the app has added to the window manager, which includes floating
        // windows that belong to no activity.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews())
            if (window.findViewById(id) != null)
                return window;
        return null;
    }

    /** A tap on the collapsed stack: it expands once the double-tap time has passed. */
    public static void expand() {
        touch(list(), 0, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        // Advancing the clock by the threshold lets the pending single-tap handling run without a
        // second tap arriving.
        ShadowLooper.idleMainLooper(Prefs.getInstance().getDoubleTapThreshold(), TimeUnit.MILLISECONDS);
    }

    /** Touch events 50 ms apart, starting at (10, 10) and moving dx pixels each. */
    public static void touch(View view, int dx, int... actions) {
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < actions.length; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50 * i, actions[i], 10 + dx * i, 10, 0));
    }

    /** The last broadcast sent with this action, or null. */
    public static Intent sent(String action) {
        Intent sent = null;
        for (Intent intent : shadowOf(app()).getBroadcastIntents())
            if (action.equals(intent.getAction()))
                sent = intent;
        return sent;
    }

    /** The listener queues on a real thread and AsyncTasks build the chat heads: run the main looper until done, 5 s at most. */
    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.nanoTime() + 5_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call())
                return;
            // The deadline is checked only after the condition, so a condition met at the last
            // moment still passes.
            assertTrue("timed out", System.nanoTime() < end);
            // The pause gives background threads time to run between looper passes.
            Thread.sleep(10);
        }
    }
}
