/*
 * Test helpers that prepare the app without fake notifications. start runs the home screen once
 * and then forgets the services it started. install and installExtension register packages and an
 * extension service with the shadow package manager. choose writes an app into the chosen-apps
 * database and reloads prefs. waitFor and textBox observe the chat heads after a test has posted.
 * install uses App.getInstance, so these helpers are called after start.
 */
package robj.floating.notifications;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import robj.floating.notifications.db.AppDbHelper;
import robj.floating.notifications.handlers.ChatheadHandler;
import robj.floating.notifications.models.AppObject;
import robj.floating.notifications.preferences.Prefs;
import ui.extensions.Extension;
import ui.main.HomeActivity;
import ui.main.FromHome;

/**
 * The installed, signed app after its launcher has run once (the trial's first-run date is then
 * stored). The app's singletons outlive a Robolectric test, so they are cleared first.
 */
public class StartedApp {

    public static App start() throws Exception {
        FromHome.freshInstall();
        App app = (App) RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Services started during launch are dropped, so a later getNextStartedService sees only
        // what the test triggers.
        shadowOf(app).clearStartedServices();
        // Runs the work posted during launch before the test begins.
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }

    /**
     * An installed app as a device has it, with its own data folder.
     */
    public static PackageInfo install(String pkg) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        // Each package's data folder sits under the app's cache folder, named after the package.
        pi.applicationInfo.dataDir = new File(App.getInstance().getCacheDir(), pkg).getPath();
        shadowOf(App.getInstance().getPackageManager()).installPackage(pi);
        return pi;
    }

    /**
     * Stores an app or extension among the chosen apps, as the Apps and Extensions screens do.
     */
    public static void choose(AppObject app) {
        // The whole list is read, appended to and written back, then prefs reload so the in-memory
        // apps match the database.
        ArrayList apps = AppDbHelper.getInstance().loadApps();
        apps.add(app);
        AppDbHelper.getInstance().saveApps(apps);
        Prefs.getInstance().reloadApps();
    }

    /**
     * An extension app: a service answering isExtension, with its metadata.
     */
    public static void installExtension(String pkg, int id, boolean chosen) {
        ServiceInfo si = new ServiceInfo();
        si.packageName = pkg;
        si.name = pkg + ".ExtensionService";
        // Installing the package first gives the service its application info and data folder.
        si.applicationInfo = install(pkg).applicationInfo;
        si.metaData = new Bundle();
        si.metaData.putInt("id", id);
        si.metaData.putString("label", "Extension " + id);
        shadowOf(App.getInstance().getPackageManager()).addOrUpdateService(si);
        // Registers the service for the isExtension action, so intent queries for that action
        // return it.
        shadowOf(App.getInstance().getPackageManager()).addIntentFilterForService(new ComponentName(pkg, si.name),
                new IntentFilter("robj.floating.notifications.isExtension"));
        if (chosen)
            choose(new Extension(id, pkg, "Extension " + id, null, null));
    }

    /**
     * Chat heads are built on a background thread and added on the main one.
     */
    public static void waitFor(ChatheadHandler chatheads, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        do {
            // The sleep comes before each check, so the loop waits at least 5 ms even when the
            // count already matches.
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        } while (chatheads.getListView().getAdapter().getItemCount() != count && System.currentTimeMillis() < end);
    }

    /**
     * The chat heads' text box window.
     */
    public static View textBox(App app) {
        // Returns null when no added window holds a notification_text view.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews())
            if (v.findViewById(R.id.notification_text) != null)
                return v;
        return null;
    }
}
