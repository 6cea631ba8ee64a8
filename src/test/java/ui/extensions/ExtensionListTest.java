/*
 * Checks the extension list screen, reached from home's fourth row, against packages that declare
 * a service or receiver answering the extension action. Their metadata gives a label, description,
 * id and settings activity. The screen loads extensions off the main thread, so each opening waits
 * until the progress view is gone. The tests cover row order, the package-name fallback, and
 * toggling an extension, which updates Prefs, broadcasts to the extension and is saved on leaving.
 * They also cover the settings button and the view shown when no extension is installed.
 */
package ui.extensions;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

import robj.floating.notifications.R;
import robj.floating.notifications.db.AppDbHelper;
import robj.floating.notifications.models.AppObject;
import robj.floating.notifications.preferences.Prefs;
import ui.main.FromHome;

@RunWith(RobolectricTestRunner.class)
public class ExtensionListTest {

    @Before
    public void device() throws Exception {
        FromHome.freshInstall();
    }

    @After
    public void endProcess() throws Exception {
        // Cancels the delayed save timers so they cannot run into the next test.
        FromHome.endProcess();
    }

    private static ActivityController<ExtensionList> openExtensions() throws Exception {
        final ActivityController<ExtensionList> screen = FromHome.open(FromHome.home(), 3, ExtensionList.class);
        // The progress view going away is taken as loading having finished, so that rows exist
        // before any lookup.
        FromHome.await(() -> screen.get().findViewById(R.id.progress).getVisibility() == View.GONE);
        return screen;
    }

    private static View view(ExtensionList list, int row, int id) {
        return FromHome.row(list, android.R.id.list, row).findViewById(id);
    }

    private static String text(ExtensionList list, int row, int id) {
        return ((TextView) view(list, row, id)).getText().toString();
    }

    @Test
    public void listsExtensionsByLabelTogglesThemAndOpensTheirSettings() throws Exception {
        Bundle weather = new Bundle();
        weather.putString("label", "Weather");
        weather.putString("desc", "Shows the weather");
        // The id travels with the package into Prefs and the saved app, so a distinct value makes
        // it visible in the checks below.
        weather.putInt("id", 3);
        weather.putString("settingsActivity", "com.ext.one.Settings");
        FromHome.component("com.ext.one", true, "robj.floating.notifications.isExtension", weather);
        Bundle alarm = new Bundle();
        alarm.putString("label", "Alarm");
        // A receiver with only a label, so it has no description and no settings activity.
        FromHome.component("com.ext.two", false, "robj.floating.notifications.isExtension", alarm);

        ActivityController<ExtensionList> screen = openExtensions();
        ExtensionList list = screen.get();
        assertEquals(2, list.getAdapter().getItemCount());
        // Alarm is expected at row 0 and Weather at row 1, so rows do not follow install order.
        assertEquals("Alarm", text(list, 0, R.id.name));
        assertEquals(list.getString(R.string.noDesc), text(list, 0, R.id.extension_description));
        // With no settings activity in its metadata, the row hides its settings button.
        assertEquals(View.GONE, view(list, 0, R.id.extension_settings).getVisibility());
        assertEquals("Weather", text(list, 1, R.id.name));
        assertEquals("Shows the weather", text(list, 1, R.id.extension_description));

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        view(list, 1, R.id.checked).performClick();
        assertTrue(Prefs.getInstance().hasExtension("com.ext.one", 3));
        // Enabling sends a broadcast addressed to the extension's own package.
        assertEquals("robj.floating.notifications.extension.ENABLED", app.getBroadcastIntents().get(0).getAction());
        assertEquals("com.ext.one", app.getBroadcastIntents().get(0).getPackage());
        screen.pause();
        // The save runs on a background thread after pause and is followed by an APPS_CHANGED
        // start to the service, so that start is awaited before the database is read.
        FromHome.await(() -> FromHome.serviceActions().contains("APPS_CHANGED"));
        List<AppObject> saved = AppDbHelper.getInstance().loadApps();
        assertEquals(1, saved.size());
        // The one saved app carries the extension id given in the metadata.
        assertEquals(3, saved.get(0).extensionId);

        list = openExtensions().get();
        assertTrue(((CheckBox) view(list, 1, R.id.checked)).isChecked());
        // Cleared so that index 0 is the disable broadcast rather than the earlier enable.
        app.clearBroadcastIntents();
        view(list, 1, R.id.checked).performClick();
        assertFalse(Prefs.getInstance().hasExtension("com.ext.one", 3));
        assertEquals("robj.floating.notifications.extension.DISABLED", app.getBroadcastIntents().get(0).getAction());

        view(list, 1, R.id.extension_settings).performClick();
        Intent settings = app.getNextStartedActivity();
        // The settings intent targets the class named in the metadata, inside the extension's own
        // package.
        assertEquals("com.ext.one/.Settings", settings.getComponent().flattenToShortString());
    }

    @Test
    public void anExtensionWithoutALabelIsListedByItsPackage() throws Exception {
        Bundle weather = new Bundle();
        weather.putString("label", "Weather");
        FromHome.component("com.ext.one", true, "robj.floating.notifications.isExtension", weather);
        FromHome.component("com.ext.two", false, "robj.floating.notifications.isExtension", new Bundle());

        ExtensionList list = openExtensions().get();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Weather", text(list, 0, R.id.name));
        // The extension with an empty bundle is named by its package.
        assertEquals("com.ext.two", text(list, 1, R.id.name));
    }

    @Test
    public void noExtensionsShowsTheNoExtensionsView() throws Exception {
        ExtensionList list = openExtensions().get();
        // With nothing installed, the no-extensions layout is shown instead of the ordinary empty
        // view.
        assertEquals(View.VISIBLE, list.noExtLayout.getVisibility());
        assertEquals(View.GONE, list.emptyView.getVisibility());
    }
}
