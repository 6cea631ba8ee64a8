/*
 * Checks the app list screen on a device with three launcher apps and one app without a launcher
 * entry. Each test opens the list from home's first row and waits for its adapter to fill, since
 * the apps are loaded off the main thread. The tests cover the order and filtering of rows and
 * ticking per-app options. They also cover saving those options through the notification service
 * when the screen is left, the search box, and the one-time walkthrough of tutorial cards, whose
 * title is read by reflection.
 */
package ui.apps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.CheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import robj.floating.notifications.R;
import robj.floating.notifications.db.AppDbHelper;
import robj.floating.notifications.models.AppObject;
import robj.floating.notifications.preferences.Prefs;
import robj.floating.notifications.services.NotificationListener;
import ui.main.FromHome;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {

    @Before
    public void device() throws Exception {
        FromHome.freshInstall();
        FromHome.install("com.z", "Zulu", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        FromHome.install("com.b", "bravo", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        FromHome.install("com.a", "Alpha", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        // Installed with no action, so it has no launcher entry and must not appear in the list.
        FromHome.install("com.n", "No launcher", null, null);
    }

    @After
    public void endProcess() throws Exception {
        // Cancels the delayed save timers so their real threads cannot write into the next test's
        // fresh install.
        FromHome.endProcess();
    }

    private static ActivityController<AppList> openApps() throws Exception {
        final ActivityController<AppList> screen = FromHome.open(FromHome.home(), 0, AppList.class);
        // The list fills asynchronously; returning before the first row arrives would make every
        // row lookup fail.
        FromHome.await(() -> screen.get().getAdapter().getItemCount() > 0);
        return screen;
    }

    private static List<String> labels(AppList apps) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < apps.getAdapter().getItemCount(); i++) labels.add(((AppObject) apps.getAdapter().getItem(i)).label);
        return labels;
    }

    private static CheckBox box(AppList apps, int row, int id) {
        return (CheckBox) FromHome.row(apps, android.R.id.list, row).findViewById(id);
    }

    @Test
    public void listsLauncherAppsTicksOptionsSavesOnLeavingAndShowsCards() throws Exception {
        ActivityController<AppList> screen = openApps();
        AppList apps = screen.get();
        // The All apps row comes first, then labels in an order that ignores case, which puts
        // lowercase bravo between Android System UI and Floating Notifications; the package
        // without a launcher entry is absent.
        assertEquals(Arrays.asList("All apps", "Alpha", "Android System UI", "bravo", "Floating Notifications", "Zulu"), labels(apps));
        box(apps, 3, R.id.off_on).performClick();
        box(apps, 3, R.id.pin).performClick();
        box(apps, 3, R.id.chathead).performClick();
        // The clicks change the row's AppObject, so the model is checked here rather than the
        // boxes.
        AppObject bravo = (AppObject) apps.getAdapter().getItem(3);
        assertTrue(bravo.enabled && bravo.pinned && !bravo.chathead);
        box(apps, 1, R.id.blacklist).performClick();
        // Blacklisting writes through to Prefs at once, before anything is saved to the database.
        assertEquals(Arrays.asList("com.a"), Prefs.getInstance().getBlacklist());
        // Rows redrawn after another tick still show the blacklist tick, which unticks it.
        box(apps, 5, R.id.off_on).performClick();
        assertTrue(box(apps, 1, R.id.blacklist).isChecked());
        // A second click on the same box must remove the package again, leaving an empty
        // blacklist.
        box(apps, 1, R.id.blacklist).performClick();
        assertEquals(new ArrayList<String>(), Prefs.getInstance().getBlacklist());

        // A long press on the stack box is expected to be consumed and to open the tutorial card
        // that explains it.
        assertTrue(box(apps, 3, R.id.stack).performLongClick());
        assertEquals(apps.getString(R.string.stack_title), cardTitle(apps));

        // Ticked again, then the screen is left: the service reloads the saved apps and the tick stays.
        box(apps, 1, R.id.blacklist).performClick();
        // The service is created by hand because Robolectric only records service starts; its
        // onStartCommand is later fed the recorded intent.
        NotificationListener service = Robolectric.buildService(NotificationListener.class).create().get();
        // Clears earlier starts so that the next recorded one is the intent sent on pause.
        FromHome.serviceActions();
        screen.pause();
        Intent[] changed = new Intent[1];
        // The save on pause runs on a background thread, so the main looper is idled until the
        // start is recorded; the one-element array lets the lambda hand the intent back.
        FromHome.await(() -> (changed[0] = shadowOf(apps.getApplication()).getNextStartedService()) != null);
        assertEquals("APPS_CHANGED", changed[0].getAction());
        service.onStartCommand(changed[0], 0, 1);
        assertEquals(Arrays.asList("com.a"), Prefs.getInstance().getBlacklist());
        assertEquals(Arrays.asList("com.a"), AppDbHelper.getInstance().loadBlacklist());
        List<AppObject> saved = AppDbHelper.getInstance().loadApps();
        // Two rows are expected: Zulu, whose enable box was clicked at row 5, followed by bravo,
        // with Alpha kept apart in the blacklist table.
        assertEquals(2, saved.size());
        assertEquals("com.z com.b", saved.get(0).packageName + " " + saved.get(1).packageName);
        assertTrue(saved.get(1).pinned && !saved.get(1).chathead && !saved.get(0).pinned);
    }

    @Test
    public void walkthroughRunsOnceAfterLoading() throws Exception {
        AppList apps = openApps().get();
        // The walkthrough starts after a delay; half a second of looper time is expected to be
        // enough for its first card to appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(apps.getString(R.string.offon_title), cardTitle(apps));
        // Ten taps on the card's button are expected to step past the last card, hiding the view
        // and recording that the tutorial was shown.
        for (int i = 0; i < 10; i++) apps.tutorialView.findViewById(R.id.tutorial_btn).performClick();
        assertEquals(View.GONE, apps.tutorialView.getVisibility());
        assertTrue(Prefs.getInstance().isAppListTutorialShown());

        AppList again = openApps().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // With the flag recorded, a second opening does not create the tutorial view, so the field
        // stays null.
        assertNull(again.tutorialView);
    }

    @Test
    public void searchFiltersByLabelPrefixAndSpacesShowAll() throws Exception {
        AppList apps = openApps().get();
        SearchView search = (SearchView) apps.findViewById(R.id.search);
        // Matching is on the start of the label and ignores case, so AL matches All apps and
        // Alpha, while ravo, found only inside bravo, matches nothing.
        search.setQuery("AL", false);
        assertEquals(Arrays.asList("All apps", "Alpha"), labels(apps));
        search.setQuery("ravo", false);
        assertEquals(new ArrayList<String>(), labels(apps));
        assertEquals(View.VISIBLE, apps.emptyView.getVisibility());
        assertEquals(apps.getString(R.string.no_app_search_results), apps.emptyView.getText().toString());
        // Surrounding spaces are trimmed before matching, and a query of only spaces shows all six
        // rows again.
        search.setQuery(" b ", false);
        assertEquals(Arrays.asList("bravo"), labels(apps));
        assertEquals(View.GONE, apps.emptyView.getVisibility());
        search.setQuery("   ", false);
        assertEquals(6, labels(apps).size());
    }

    private static String cardTitle(AppList apps) throws Exception {
        // titleText is not public, so it is read by reflection from whatever class the tutorial
        // view is.
        java.lang.reflect.Field title = apps.tutorialView.getClass().getDeclaredField("titleText");
        title.setAccessible(true);
        return (String) title.get(apps.tutorialView);
    }
}
