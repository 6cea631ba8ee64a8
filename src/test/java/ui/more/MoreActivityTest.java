/*
 * Tests the More screen, reached as home row 5, in the trial and after the trial has expired. In
 * the trial the first row shows the days left, row 5 is disabled, and each of the eight rows is
 * tapped to check what it starts: a market or web link, a screen, a share chooser, or nothing. The
 * expiry test writes an encrypted install-date marker to external storage before the screen is
 * built, then expects the expired texts, rows 1 to 7 disabled and inert, and only the unlock link
 * working.
 */
package ui.more;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;

import robj.floating.notifications.R;
import robj.floating.notifications.security.Crypto;
import ui.changelog.Changelog;
import ui.contact.ContactActivity;
import ui.main.FromHome;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

    /**
     * Row 0 opens this market link in both the trial and the expired state.
     */
    private static final String UNLOCK = "market://details?id=robj.floating.notificationsunlocker";

    @Before
    public void device() throws Exception {
        FromHome.freshInstall();
    }

    /**
     * Finds the view with the given ID inside the given row of the screen's list and returns its
     * text; a non-TextView would throw ClassCastException.
     */
    private static String text(MoreActivity more, int row, int id) {
        return ((TextView) FromHome.row(more, R.id.list, row).findViewById(id)).getText().toString();
    }

    @Test
    public void rowsOpenTheirPagesAndScreensInTheTrial() throws Exception {
        MoreActivity more = FromHome.open(FromHome.home(), 5, MoreActivity.class).get();
        assertEquals(more.getString(R.string.more_title_unlock), text(more, 0, R.id.home_title));
        String daysLeft = text(more, 0, R.id.home_text);
        // The actual string is the failure message, so a mismatch shows what the screen wrote;
        // both 14 and 13 days left pass.
        assertTrue(daysLeft, daysLeft.equals(more.getString(R.string.more_text_unlock, 14))
                || daysLeft.equals(more.getString(R.string.more_text_unlock, 13)));
        assertEquals(more.getString(R.string.fullVersionOnly), text(more, 5, R.id.home_text));
        // Row 5 matches the null entry in the table below, so tapping it must start nothing.
        assertFalse(FromHome.row(more, R.id.list, 5).isEnabled());

        // One entry per row index 0 to 7: a String is an expected ACTION_VIEW data URI, a Class an
        // expected component, Intent.ACTION_SEND the share chooser, and null means no start.
        Object[] opens = {UNLOCK, ContactActivity.class, "market://details?id=robj.floating.notifications",
                "http://www.getlocalization.com/Floatifications/", Changelog.class, null, Intent.ACTION_SEND,
                "https://play.google.com/store/apps/developer?id=Example+Developer"};
        for (int i = 0; i < opens.length; i++) {
            Intent started = FromHome.tapRow(more, i);
            if (opens[i] instanceof Class) {
                assertEquals(((Class) opens[i]).getName(), started.getComponent().getClassName());
            } else if (opens[i] == Intent.ACTION_SEND) {
                // The chooser carries the real share intent in EXTRA_INTENT, so action and MIME
                // type are read from two intents and checked in one string.
                Intent share = started.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_CHOOSER + " text/plain", started.getAction() + " " + share.getType());
                assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=robj.floating.notifications"));
                assertEquals(more.getString(R.string.more_title_share), started.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
            } else if (opens[i] != null) {
                // Action and data go into one assertion, so a failure shows both at once.
                assertEquals(Intent.ACTION_VIEW + " " + opens[i], started.getAction() + " " + started.getDataString());
            } else {
                assertNull("backup is for the full version", started);
            }
        }
    }

    @Test
    public void anInstallFromTwentyDaysAgoIsExpired() throws Exception {
        // The date marker that an install twenty days ago left on this device's storage.
        Calendar then = Calendar.getInstance();
        // Moving back twenty days also rolls the month and year when needed, and those fields are
        // read from the same Calendar.
        then.add(Calendar.DAY_OF_MONTH, -20);
        File marker = new File(Environment.getExternalStorageDirectory(), "floating_notifications/DONOTDELETE");
        // FileWriter throws FileNotFoundException if the folder is missing, so it is created
        // first.
        marker.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(marker);
        // The plain text is day;month;year; Calendar.MONTH is zero-based, so March is written as
        // 2.
        writer.write(Crypto.encrypt(then.get(Calendar.DAY_OF_MONTH) + ";" + then.get(Calendar.MONTH) + ";"
                + then.get(Calendar.YEAR), RuntimeEnvironment.getApplication()));
        // Closing flushes the writer, so the marker is complete on disk before the screen is built
        // below.
        writer.close();

        MoreActivity more = FromHome.open(FromHome.home(), 5, MoreActivity.class).get();
        assertEquals(more.getString(R.string.more_title_unlock_expired), text(more, 0, R.id.home_title));
        assertEquals(more.getString(R.string.more_text_unlock_expired), text(more, 0, R.id.home_text));
        // Rows 1 to 7 must be both disabled and inert when tapped; row 0 is checked last, after
        // the disabled rows.
        for (int i = 1; i < 8; i++) {
            assertFalse("row " + i, FromHome.row(more, R.id.list, i).isEnabled());
            assertNull("row " + i, FromHome.tapRow(more, i));
        }
        assertEquals(UNLOCK, FromHome.tapRow(more, 0).getDataString());
    }
}
