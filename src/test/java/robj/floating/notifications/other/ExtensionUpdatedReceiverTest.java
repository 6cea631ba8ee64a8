/*
 * Checks that a package update restarts the chosen extension and nothing else. deliver builds the
 * package intent with its package: URI, looks up the manifest receiver for it and calls onReceive
 * on a new instance directly. The test covers both the replaced and the changed actions for the
 * chosen extension, then an unchosen extension and a plain app, neither of which may start a
 * service.
 */
package robj.floating.notifications.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import robj.floating.notifications.App;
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
        // Exactly one receiver must match, so the reflective call below reaches the receiver the
        // manifest names and no other.
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
    }

    @Test
    public void updatedChosenExtensionIsStartedAgainAndOtherPackagesAreNot() throws Exception {
        App app = StartedApp.start();
        StartedApp.installExtension("com.example.ext", 5, true);
        StartedApp.installExtension("com.example.unchosen", 6, false);
        StartedApp.install("com.example.plain");

        // Each action must start the extension again, and each start is taken from the queue so
        // the next check sees only its own start.
        for (String action : new String[]{Intent.ACTION_PACKAGE_REPLACED, Intent.ACTION_PACKAGE_CHANGED}) {
            deliver(app, action, "com.example.ext");
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals("robj.floating.notifications.isExtension", started.getAction());
            assertEquals("com.example.ext.ExtensionService", app.getPackageManager().resolveService(started, 0).serviceInfo.name);
        }

        // Neither the extension that was not chosen nor a package that is no extension may lead to
        // a started service.
        for (String pkg : new String[]{"com.example.unchosen", "com.example.plain"}) {
            deliver(app, Intent.ACTION_PACKAGE_REPLACED, pkg);
            assertNull(pkg, shadowOf(app).getNextStartedService());
        }
    }
}
