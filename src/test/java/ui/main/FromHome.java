/*
 * Test helper that resets the app's static state to a fresh install and installs fake packages
 * into Robolectric's package manager. It navigates screens by tapping rows of their lists and
 * building the activity each tap started. freshInstall must run before any screen is opened, and
 * endProcess after tests that leave save timers running. Several steps hand work to real
 * background threads, so await idles the main looper in a loop until a condition holds.
 * serviceActions drains the service starts Robolectric records, so each call sees only the new
 * ones.
 */
package ui.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Callable;

import butterknife.internal.DebouncingOnClickListener;
import robj.floating.notifications.App;
import robj.floating.notifications.R;
import robj.floating.notifications.db.AppDbHelper;
import robj.floating.notifications.handlers.ChatheadHandler;
import robj.floating.notifications.handlers.NotificationHandler;
import robj.floating.notifications.handlers.TickerHandler;
import robj.floating.notifications.handlers.quick_reply.QuickReplyHandler;
import robj.floating.notifications.other.Device;
import robj.floating.notifications.services.NotificationListener;
import robj.floating.notifications.preferences.Prefs;
import robj.floating.notifications.preferences.Theme;
import robj.floating.notifications.security.SecurityHandler;
import robj.floating.notifications.utils.ServiceUtils;

/** Test helper: a device with the app freshly installed, its screens reached by tapping rows. */
public final class FromHome {

    /** A new process on a device with storage mounted: the app's statics start as loaded. */
    public static void freshInstall() throws Exception {
        // Cancels the timers of the previous Prefs singleton before the reference to it is dropped
        // below.
        endProcess();
        // Each listed class keeps its singleton in a static field of its own type; nulling those
        // fields forces a new instance, as a new process would.
        for (Class<?> c : new Class<?>[]{Prefs.class, AppDbHelper.class, Theme.class, SecurityHandler.class, NotificationHandler.class,
                ChatheadHandler.class, TickerHandler.class, QuickReplyHandler.class, NotificationListener.class, Device.class})
            for (Field f : c.getDeclaredFields())
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
        // A click through the debouncing listener clears this static flag until a posted reset
        // runs; setting it true keeps a click left over from an earlier test from blocking the
        // next one.
        field(DebouncingOnClickListener.class, "enabled").set(null, true);
        // The first start writes its marker file to external storage, which needs a mounted state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        App app = (App) RuntimeEnvironment.getApplication();
        // An installed app is signed, and a device draws every app's icon; Robolectric does neither.
        pm().getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature("0102")};
        pm().setApplicationIcon(app.getPackageName(), app.getResources().getDrawable(R.drawable.ic_launcher));
    }

    /** The process ends, and its delayed saves (real timer threads) with it. */
    public static void endProcess() throws Exception {
        // Prefs may not have been created yet, in which case there is nothing to cancel.
        Object prefs = field(Prefs.class, "singleton").get(null);
        // Either timer field may be null when no save was scheduled.
        for (String timer : new String[]{"saveAppsTimer", "saveBlacklistTimer"})
            if (prefs != null && field(Prefs.class, timer).get(prefs) != null) ((Timer) field(Prefs.class, timer).get(prefs)).cancel();
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static ShadowPackageManager pm() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    /** Installs an app whose activity answers the action and category, when given. */
    public static void install(String pkg, String label, String action, String category) {
        ComponentName main = installPackage(pkg, label);
        pm().addActivityIfNotPresent(main).nonLocalizedLabel = label;
        // Returning before a filter is added leaves the activity with no launcher entry, so
        // queries for that action skip it.
        if (action == null) return;
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        pm().addIntentFilterForActivity(main, filter);
    }

    /** Installs an app with a receiver, or a service, answering the action, with that metadata. */
    public static void component(String pkg, boolean service, String action, Bundle meta) {
        ComponentName name = installPackage(pkg, pkg);
        (service ? pm().addServiceIfNotPresent(name) : pm().addReceiverIfNotPresent(name)).metaData = meta;
        if (service) pm().addIntentFilterForService(name, new IntentFilter(action));
        else pm().addIntentFilterForReceiver(name, new IntentFilter(action));
    }

    private static ComponentName installPackage(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        pm().installPackage(info);
        // Each fake package gets a plain colour icon so that icon lookups for it succeed.
        pm().setApplicationIcon(pkg, new ColorDrawable(0xFF2196F3));
        // The component name is always pkg plus .Main; install relies on this name when it adds
        // the activity.
        return new ComponentName(pkg, pkg + ".Main");
    }

    /** Starts the manifest's launcher activity and drops the tutorial that a first start opens. */
    public static HomeActivity home() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolving the launch intent checks that the manifest really names HomeActivity as the
        // launcher before it is built.
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0).activityInfo.name;
        assertEquals(HomeActivity.class.getName(), name);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        // The first start launches the tutorial; consuming that recorded start keeps it out of the
        // next tapRow result.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return home;
    }

    /** Taps a row of the activity's R.id.list and starts the screen it asked for. */
    public static <T extends Activity> ActivityController<T> open(Activity from, int row, Class<T> screen) {
        Intent started = tapRow(from, row);
        // Fails at once when the row opens a different screen; otherwise the started intent,
        // extras included, is handed to the new activity.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup();
    }

    /** Taps a row of the activity's R.id.list and returns what it started, or null. */
    public static Intent tapRow(Activity from, int row) {
        row(from, R.id.list, row).performClick();
        // Robolectric records starts instead of running them, so this is the start from this tap
        // as long as earlier starts were consumed.
        return shadowOf(from).getNextStartedActivity();
    }

    public static View row(Activity from, int list, int row) {
        RecyclerView recycler = (RecyclerView) from.findViewById(list);
        // A RecyclerView creates holders only during layout and only for rows inside the laid-out
        // area, so it is laid out before the lookup.
        layout(recycler);
        return recycler.findViewHolderForAdapterPosition(row).itemView;
    }

    /** The actions sent to the notification service since the last call, oldest first. */
    public static List<String> serviceActions() {
        List<String> actions = new ArrayList<>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            // Every start must target the app's notification service class; anything else fails
            // here instead of being returned.
            assertEquals(ServiceUtils.getServiceClass().getName(), i.getComponent().getClassName());
            actions.add(i.getAction());
        }
        return actions;
    }

    public static void layout(View view) {
        // Width is fixed at 1080 and height may grow up to 20000, so long lists lay out all their
        // rows; the layout height is at least 2400.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, Math.max(view.getMeasuredHeight(), 2400));
    }

    /** A finger presses the bar at its left end and lifts at the given fraction of its width. */
    public static void drag(SeekBar bar, float fraction) {
        layout(bar.getRootView());
        float y = bar.getHeight() / 2f, left = bar.getPaddingLeft();
        // The track runs between the paddings, so x is the left padding plus the fraction of the
        // inner width; with 1000 inner pixels and 0.35, x is left plus 350.
        float x = left + (bar.getWidth() - left - bar.getPaddingRight()) * fraction;
        long t = SystemClock.uptimeMillis();
        // Down at the track's left end, then move and up at x, 50 ms apart, form one gesture.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, left, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Runs the main looper until done, for work handed to real background threads. */
    public static void await(Callable<Boolean> done) throws Exception {
        // Gives background threads up to ten seconds of wall-clock time, then fails with timed
        // out.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs anything those threads posted back to the main looper, which the
            // condition may depend on.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // A short sleep lets the background threads run between checks.
            Thread.sleep(5);
        }
    }

    private FromHome() {
    }
}
