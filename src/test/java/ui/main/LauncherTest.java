/*
 * Checks that the activity the manifest marks as launcher starts with the real App, lists six
 * rows, and that tapping each row starts its own screen. The test resolves the launcher from a
 * MAIN/LAUNCHER intent rather than naming it, builds it after FromHome.freshInstall, and lays out
 * the list so row views exist. It then clears the tutorial start from the queue and taps the rows
 * in adapter order, checking each started intent and building the screen it names.
 */
package ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import robj.floating.notifications.App;
import robj.floating.notifications.R;
import ui.CustomizeActivity;
import ui.SettingsActivity;
import ui.apps.AppList;
import ui.extensions.ExtensionList;
import ui.more.MoreActivity;
import ui.tutorial.ChatheadOverlayActivity;

/**
 * Starts the manifest's launcher with the real App, prints its rows and opens each row's screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherStartsAndEachRowOpensItsScreen() throws Exception {
        // Checking the application class first makes sure the manifest's App, not a default
        // Application, is the one the launcher runs against.
        assertEquals(App.class, RuntimeEnvironment.getApplication().getClass());
        FromHome.freshInstall();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setPackage limits the match to this app; resolveActivity returns null when nothing
        // matches, which the next assertion reports.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        assertNotNull(launcher);
        // asSubclass throws ClassCastException if the resolved class is not an Activity, so a
        // wrong manifest entry fails here.
        Class<? extends Activity> home = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(home, launch).setup().get();

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        // A RecyclerView creates view holders only for rows inside its laid-out bounds, so without
        // this measure and layout findViewHolderForAdapterPosition would return null; all six rows
        // must fit in the 2400-pixel height.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2400);
        // The order must match adapter positions 0 to 5, the same positions the other tests pass
        // to FromHome.open (4 for the tutorial, 5 for More).
        Class[] screens = {AppList.class, SettingsActivity.class, CustomizeActivity.class,
                ExtensionList.class, ChatheadOverlayActivity.class, MoreActivity.class};
        assertEquals(screens.length, list.getAdapter().getItemCount());
        // The started-activity queue is read in order, so without this call the first row's check
        // would see the tutorial's intent.
        shadowOf(activity).getNextStartedActivity(); // the tutorial that the first start shows
        for (int i = 0; i < screens.length; i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            System.out.println("Home row " + i + ": "
                    + ((TextView) row.itemView.findViewById(R.id.home_title)).getText() + " - "
                    + ((TextView) row.itemView.findViewById(R.id.home_text)).getText());
            row.itemView.performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Building and setting up the target with the started intent checks the screen can
            // actually be created from what the row sent.
            assertNotNull(Robolectric.buildActivity(screens[i], started).setup().get());
        }
    }
}
