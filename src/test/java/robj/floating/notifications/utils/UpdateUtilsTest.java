/*
 * Tests the start-up work HomeActivity does through UpdateUtils. Legacy preference values are
 * converted into Prefs and the AppDbHelper database. The stored release then becomes 141, which
 * makes later starts skip conversion. A start under a different release with no legacy data only
 * opens Changelog. FromHome.freshInstall resets the device before each test.
 */
package robj.floating.notifications.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import robj.floating.notifications.Global;
import robj.floating.notifications.db.AppDbHelper;
import robj.floating.notifications.models.AppObject;
import robj.floating.notifications.preferences.Prefs;
import ui.changelog.Changelog;
import ui.main.HomeActivity;
import ui.main.FromHome;

/** Starts through HomeActivity on a device (storage mounted, app signed, no key app). */
@RunWith(RobolectricTestRunner.class)
public class UpdateUtilsTest {

    private Application app;

    @Before
    public void device() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FromHome.freshInstall();
    }

    @Test
    public void legacyPrefsAreConvertedOnStart() {
        // Release 100 is stored together with the legacy keys below; isMigrated reports false
        // until HomeActivity starts.
        Prefs.setRelease(100);
        PrefUtils.setBooleanPref("tutorial_show", true);
        // Records: all fields with the intent flag 1; and field 5 empty without the flag.
        PrefUtils.setStringPref(Global.KEY_APPS, "com.a,true,false,true,false,true,false,1;com.b,false,true,false,true,,true");
        PrefUtils.setStringPref(Global.KEY_BLACKLIST_APPS, "com.x,com.y");
        // The legacy theme value is split on semicolons into package, prefix and label, as the
        // assertion after the start shows.
        PrefUtils.setStringPref(Global.KEY_THEME, "dark;pre_;Dark");
        PrefUtils.setIntPref(Global.KEY_FONT_SIZE, 17);
        PrefUtils.setIntPref(Global.KEY_SHOW_BADGE_POSITION, 2);
        PrefUtils.setIntPref(Global.KEY_FADE_TIMEOUT, 7);
        PrefUtils.setIntPref(Global.KEY_DOUBLE_TAP, 321);
        PrefUtils.setBooleanPref(Global.KEY_BLACKLIST, true);
        assertFalse(UpdateUtils.isMigrated());

        // setup drives the activity through its start-up callbacks, and the conversion runs there.
        Robolectric.buildActivity(HomeActivity.class).setup();

        assertTrue(PrefUtils.getBooleanPref("converted"));
        assertTrue(UpdateUtils.isMigrated());
        Prefs prefs = Prefs.getInstance();
        assertEquals(Arrays.asList("dark", "pre_", "Dark"), Arrays.asList(prefs.getThemePackage(), prefs.getThemePrefix(), prefs.getThemeLabel()));
        assertEquals(Arrays.asList(17, 2, 7, 321), Arrays.asList(prefs.getFontSize(), prefs.getBadgePosition(), prefs.getDockTimeout(), prefs.getDoubleTapThreshold()));
        assertTrue(prefs.getBlacklistEnabled());
        assertEquals(2, prefs.getApps().size());

        ArrayList<AppObject> apps = AppDbHelper.getInstance().loadApps();
        // loadApps gives no guaranteed order, so a and b are picked by package name.
        AppObject a = apps.get(apps.get(0).packageName.equals("com.a") ? 0 : 1), b = apps.get(a == apps.get(0) ? 1 : 0);
        assertEquals(Arrays.asList("com.a", true, false, false, true, true, false, false, true),
                Arrays.asList(a.packageName, a.expanded, a.stack, a.appIcon, a.actionButtons, a.screenOn, a.pinned, a.chathead, a.headsUp));
        assertEquals(Arrays.asList("com.b", false, true, true, false, false, true, true, false),
                Arrays.asList(b.packageName, b.expanded, b.stack, b.appIcon, b.actionButtons, b.screenOn, b.pinned, b.chathead, b.headsUp));
        // containsAll is used so the check does not depend on the blacklist's order.
        assertTrue(AppDbHelper.getInstance().loadBlacklist().containsAll(Arrays.asList("com.x", "com.y")));

        // Release 141 stored: a later start converts nothing again.
        assertEquals(141, Prefs.getRelease());
        // With release 141 stored, a second conversion call reports false.
        assertFalse(UpdateUtils.convertLegacyPrefs());
        prefs.saveAppsToDBIfNeeded(); // runs addApp's delayed save now, not in a later test
    }

    @Test
    public void anOtherReleaseShowsWhatsNewAndASecondStartOnlyChecks() {
        // Release 120 with no legacy keys: the start opens Changelog and stores 141, but
        // "converted" stays false.
        Prefs.setRelease(120);
        PrefUtils.setBooleanPref("tutorial_show", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(Changelog.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(141, Prefs.getRelease());
        assertFalse(PrefUtils.getBooleanPref("converted"));

        // The second start happens under the current release and opens no activity. It also leaves
        // the install date it finds untouched.
        PrefUtils.setStringPref(Global.KEY_INSTALL_DATE, "1;0;2020");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("1;0;2020", PrefUtils.getStringPref(Global.KEY_INSTALL_DATE));
    }
}
