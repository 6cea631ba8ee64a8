/*
 * Checks the trial rules against an install date kept in preferences and a date marker file on
 * external storage. Before each test the app is set up as a fresh install and its migrations run,
 * and the marker file's path is recorded. installed rewrites the stored date and, if asked, the
 * marker, so the tests can show expiry by age, by a future date, by a marker that is missing or
 * disagrees, and recovery of the date after the preferences are cleared.
 */
package robj.floating.notifications.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import robj.floating.notifications.Global;
import robj.floating.notifications.utils.PrefUtils;
import robj.floating.notifications.utils.UpdateUtils;

import ui.main.FromHome;

/** The trial rules, from a fresh install on a device (storage mounted, app signed, no key app). */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    private Application app;
    private File marker;

    @Before
    public void firstStart() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FromHome.freshInstall();
        UpdateUtils.runMigrations(app);
        // Path of the marker file that installed and the tests delete or rewrite.
        marker = new File(Environment.getExternalStorageDirectory(), "floating_notifications/DONOTDELETE");
    }

    /** Stores an install date daysAgo days back; with marker, writes the marker of that date too. */
    private void installed(int daysAgo, boolean marker) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // Stored as day;month;year with Calendar.MONTH counting from 0, so the ninth day of the
        // third month is written as 9;2 followed by the year.
        PrefUtils.setStringPref(Global.KEY_INSTALL_DATE, date.get(Calendar.DAY_OF_MONTH) + ";" + date.get(Calendar.MONTH) + ";" + date.get(Calendar.YEAR));
        if (marker) {
            // Removes any earlier marker before a new one is written for this date.
            this.marker.delete();
            BackupRestore.writeDateMarker(app);
        }
    }

    private boolean expired() {
        return Security.isExpired(app, Global.getInstallDate());
    }

    @Test
    public void expiresPastTheTrialLengthAndForAFutureDate() {
        // A fresh install is not expired; 13 days back is still inside the trial, while 15 days
        // back is past it.
        assertFalse(expired());
        installed(13, true);
        assertFalse(expired());
        assertFalse(SecurityHandler.getInstance().checkSecurity(false));
        installed(15, true);
        assertTrue(expired());
        assertTrue(SecurityHandler.getInstance().checkSecurity(false));
        // An install date one day in the future also counts as expired.
        installed(-1, true);
        assertTrue(expired());
    }

    @Test
    public void expiresWithTheMarkerMissingOrOfAnotherDate() {
        installed(2, true);
        // The marker still holds the date of two days ago while the preference now says today, so
        // the two disagree and the trial is expired.
        installed(0, false);
        assertTrue(expired());
        assertTrue(SecurityHandler.getInstance().checkSecurity(false));

        marker.delete();
        assertTrue(expired());
        assertTrue(SecurityHandler.getInstance().checkSecurity(false));
    }

    @Test
    public void clearingTheAppDataKeepsTheMarkersDate() {
        installed(20, true);
        // Wipes every preference, including the install date, and the migrations then put back the
        // date held in the marker, so it is still 20 days old and still expired.
        PrefUtils.getPreferences().edit().clear().commit();
        UpdateUtils.runMigrations(app);
        Calendar then = Calendar.getInstance();
        then.add(Calendar.DAY_OF_MONTH, -20);
        assertEquals(then.get(Calendar.DAY_OF_MONTH) + ";" + then.get(Calendar.MONTH) + ";" + then.get(Calendar.YEAR),
                PrefUtils.getStringPref(Global.KEY_INSTALL_DATE));
        assertTrue(expired());
        assertTrue(SecurityHandler.getInstance().checkSecurity(false));
    }
}
