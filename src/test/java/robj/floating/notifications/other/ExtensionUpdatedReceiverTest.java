package robj.floating.notifications.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import robj.floating.notifications.App;
import robj.floating.notifications.Global;
import robj.floating.notifications.StartedApp;

@RunWith(RobolectricTestRunner.class)
public class ExtensionUpdatedReceiverTest {

    /**
     * Delivered as the system does, to the receiver the manifest names for it (Robolectric's own
     * registration of manifest receivers drops their data scheme).
     */
    static void deliver(App app, String action, String pkg) throws Exception {
        Intent intent = new Intent(action, Uri.parse("package:" + pkg));
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
    }

    @Test
    public void updatedExtensionListedInThePublicPrefIsStartedAgainAndOtherPackagesAreNot() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        StartedApp.installExtension("com.example.ext", 5, false);
        StartedApp.install("com.example.plain");
        // Nothing in the app writes this pref; the entries follow the separators the receiver
        // splits by, package first.
        app.getSharedPreferences(Global.PREFS_PREFIX + "_Public", Context.MODE_PRIVATE).edit()
                .putString(Global.KEY_EXTENSIONS, "com.example.first,1;com.example.ext,5").commit();

        for (String action : new String[]{Intent.ACTION_PACKAGE_REPLACED, Intent.ACTION_PACKAGE_CHANGED}) {
            deliver(app, action, "com.example.ext");
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals("robj.floating.notifications.isExtension", started.getAction());
            assertEquals("com.example.ext.ExtensionService", app.getPackageManager().resolveService(started, 0).serviceInfo.name);
        }

        deliver(app, Intent.ACTION_PACKAGE_REPLACED, "com.example.plain");
        assertNull(shadowOf(app).getNextStartedService());
    }
}
