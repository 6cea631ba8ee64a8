/*
 * Starts the home screen once on a fresh install and checks what the first start records: the
 * release number, the install date in prefs, an encrypted copy of that date in a marker file on
 * external storage, and a stored key. It then checks that the security check returns false.
 * Finally, the More screen must report the trial days left and keep its second row enabled.
 */
package ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import robj.floating.notifications.Global;
import robj.floating.notifications.R;
import robj.floating.notifications.preferences.Prefs;
import robj.floating.notifications.security.Crypto;
import robj.floating.notifications.security.SecurityHandler;
import robj.floating.notifications.utils.PrefUtils;
import ui.more.MoreActivity;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    /** A fresh install on a device: external storage mounted, the app signed, no key app. */
    @Test
    public void firstStartStoresTheTrialAndIsInsideIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FromHome.freshInstall();

        Robolectric.buildActivity(HomeActivity.class).setup();

        Calendar today = Calendar.getInstance();
        // Calendar months count from zero, so this builds the same zero-based day;month;year
        // string the app stores.
        String date = today.get(Calendar.DAY_OF_MONTH) + ";" + today.get(Calendar.MONTH) + ";" + today.get(Calendar.YEAR);
        assertEquals(141, Prefs.getRelease());
        assertEquals(date, PrefUtils.getStringPref(Global.KEY_INSTALL_DATE));
        // The marker holds the date encrypted with the device key, which is stored as standard Base64.
        String marker = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
                "floating_notifications/DONOTDELETE").toPath()));
        // Decrypting with the app context must give back exactly the stored date string.
        assertEquals(date, Crypto.decrypt(marker, app));
        // The key pref must decode to sixteen bytes.
        assertEquals(16, java.util.Base64.getDecoder().decode(PrefUtils.getStringPref("i27aC08t7dM5Nrf4QGotB48uF87dm673")).length);
        assertFalse(SecurityHandler.getInstance().checkSecurity(false));

        // More's first row: trial days less days used (a started day counts as used).
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        RecyclerView list = (RecyclerView) more.findViewById(R.id.list);
        // Measured and laid out by hand so that view holders exist for the first positions.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2400);
        RecyclerView.ViewHolder unlock = list.findViewHolderForAdapterPosition(0);
        String daysLeft = ((TextView) unlock.itemView.findViewById(R.id.home_text)).getText().toString();
        // Both 14 and 13 are accepted, because the count depends on how the day in progress is
        // counted against the start time.
        assertTrue(daysLeft, Arrays.asList(more.getString(R.string.more_text_unlock, 14),
                more.getString(R.string.more_text_unlock, 13)).contains(daysLeft));
        assertTrue(list.findViewHolderForAdapterPosition(1).itemView.isEnabled());
    }
}
