/*
 * Drives the settings screen, reached from home's second row, the way a user would, and checks
 * each option against the stored preferences and the actions sent to the notification service. The
 * first test ticks every box in a fixed order, picks two spinner entries and drags the double-tap
 * bar. It then pauses the screen, expecting one reload request, and reopens it to confirm every
 * value comes back. The second test turns the new-features flag on and checks the overlay added on
 * top of the settings view: it survives a pause and resume, goes away on a tap, and stays away
 * once the flag is cleared.
 */
package ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import robj.floating.notifications.R;
import robj.floating.notifications.preferences.Prefs;
import robj.floating.notifications.utils.PrefUtils;
import tutorial.NewFeatureSettings;
import ui.main.FromHome;
import ui.main.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void everySettingIsStoredShownAgainAndReloadedOnLeaving() throws Exception {
        FromHome.freshInstall();
        HomeActivity home = FromHome.home();
        ActivityController<SettingsActivity> screen = FromHome.open(home, 1, SettingsActivity.class);
        SettingsActivity settings = screen.get();
        // In this order the blacklist and lockscreen boxes enable the boxes that follow them.
        int[] boxes = {R.id.cbNotOpenWindow, R.id.cbStateChanged, R.id.cbHideAllOnIntent, R.id.cbCloseOnOutsideTouch,
                R.id.cbRememberPosition, R.id.cbPersistentHalo, R.id.cbClearFromStatusBar, R.id.cbBlacklist,
                R.id.cbBlacklistRunning, R.id.cbLockscreen, R.id.cbLockscreenPrivacy};
        String[] prefs = {"notOpenWindow", "stateChanged", "hideAllOnIntent", "closeOnOutsideTouch", "rememberPosition",
                "persistentHalo", "clearFromStatusBar", "blacklistEnabled", "blacklistRunning", "lockscreen", "lockscreenPrivacy"};
        boolean[] was = new boolean[boxes.length];
        // Drains the service starts left over from opening the screen, so each box's check below
        // sees only what its own click sends.
        FromHome.serviceActions();
        for (int i = 0; i < boxes.length; i++) {
            CheckBox box = (CheckBox) settings.findViewById(boxes[i]);
            was[i] = box.isChecked();
            box.performClick();
            // Each click must flip the stored preference rather than set a fixed value, so the
            // expected value is the negation of the box's state before the click.
            assertEquals(prefs[i], !was[i], PrefUtils.getBooleanPref(prefs[i]));
            // Only the lockscreen box sends a service action at once; every other box must send
            // nothing until the screen is paused.
            assertEquals(prefs[i], boxes[i] == R.id.cbLockscreen ? Collections.singletonList("LOCKSCREEN")
                    : Collections.emptyList(), FromHome.serviceActions());
        }
        // The blacklist box is expected to have opened a dialog carrying the blacklistHow_18 text,
        // and it must still be the latest dialog after the boxes that follow it are clicked.
        assertEquals(settings.getString(R.string.blacklistHow_18),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((Spinner) settings.findViewById(R.id.spnFullscreen)).setSelection(2);
        ((Spinner) settings.findViewById(R.id.spnNonFullscreen)).setSelection(1);
        // Spinner selection callbacks are posted to the main looper, so it is idled before the
        // stored values are read.
        shadowOf(Looper.getMainLooper()).idle();
        FromHome.drag((SeekBar) settings.findViewById(R.id.sbDoubleTap), 0.35f);
        int threshold = PrefUtils.getIntPref("doubleTapThreshold");
        // Lifting at 0.35 of the track is expected to store 350, give or take 10, since the touch
        // position maps to progress only approximately.
        assertEquals(350, threshold, 10);
        assertEquals(2, PrefUtils.getIntPref("fullscreen"));
        assertEquals(1, PrefUtils.getIntPref("nonFullscreen"));

        // Pausing is the point where the screen asks the service to reload its preferences,
        // exactly once.
        screen.pause();
        assertEquals(Collections.singletonList("RELOAD_SETTING_PREFS"), FromHome.serviceActions());
        // A new instance, built from another tap on the same home row, must read every value back
        // from storage.
        SettingsActivity again = FromHome.open(home, 1, SettingsActivity.class).get();
        for (int i = 0; i < boxes.length; i++)
            assertEquals(prefs[i], !was[i], ((CheckBox) again.findViewById(boxes[i])).isChecked());
        assertEquals(2, ((Spinner) again.findViewById(R.id.spnFullscreen)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) again.findViewById(R.id.spnNonFullscreen)).getSelectedItemPosition());
        // The exact stored threshold is compared rather than 350, because the drag may land a few
        // steps off.
        assertEquals(threshold, ((SeekBar) again.findViewById(R.id.sbDoubleTap)).getProgress());
    }

    @Test
    public void newFeaturesOverlayShowsUntilFinished() throws Exception {
        FromHome.freshInstall();
        HomeActivity home = FromHome.home();
        // Set before the screen opens so that its creation sees the flag and adds the overlay.
        Prefs.getInstance().setNewFeatures(true);
        ActivityController<SettingsActivity> screen = FromHome.open(home, 1, SettingsActivity.class);
        ViewGroup view = (ViewGroup) screen.get().findViewById(R.id.settingsView);
        assertTrue(view.getChildAt(view.getChildCount() - 1) instanceof NewFeatureSettings);
        // Left and come back to before it is finished: still one overlay.
        screen.pause().resume();
        // Two children are the content plus one overlay; a second overlay added on resume would
        // make three.
        assertEquals(2, view.getChildCount());
        // Tapping the overlay finishes it: it removes itself and clears the newFeatures
        // preference.
        view.getChildAt(view.getChildCount() - 1).performClick();
        assertEquals(1, view.getChildCount());
        assertFalse(PrefUtils.getBooleanPref("newFeatures"));
        // A reopened screen must not add the overlay again now that the flag is off.
        view = (ViewGroup) FromHome.open(home, 1, SettingsActivity.class).get().findViewById(R.id.settingsView);
        assertEquals(1, view.getChildCount());
    }
}
