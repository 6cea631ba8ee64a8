/*
 * Drives BackupRestoreActivity through its buttons. Backup writes the preferences, chosen apps and
 * blacklist to Prefs.DEFAULT_BACKUP_FILE_PATH, and restore reads them back into Prefs and
 * AppDbHelper. Each test starts from a fresh install with no backup file and ends the process
 * afterwards. open reaches the screen through MoreActivity's item selection. tapAndWait clicks a
 * button, checks the busy state, then advances the main looper until the status text changes.
 */
package ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import robj.floating.notifications.R;
import robj.floating.notifications.db.AppDbHelper;
import robj.floating.notifications.models.AppObject;
import robj.floating.notifications.preferences.Prefs;
import ui.main.FromHome;
import ui.more.MoreActivity;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreActivityTest {

    /**
     * One shared file path. It is deleted before each test so that a backup left by one test
     * cannot feed another's restore.
     */
    private final File backup = new File(Prefs.DEFAULT_BACKUP_FILE_PATH);

    @Before
    public void device() throws Exception {
        FromHome.freshInstall();
        backup.delete();
    }

    @After
    public void endProcess() throws Exception {
        FromHome.endProcess();
    }

    /** More's backup row asks for this screen; the row is locked in the trial, so it is asked directly. */
    private static BackupRestoreActivity open() {
        MoreActivity more = FromHome.open(FromHome.home(), 5, MoreActivity.class).get();
        more.onItemSelected(5);
        // The screen is built from the exact intent More started, so it gets the same action and
        // extras.
        Intent started = shadowOf(more).getNextStartedActivity();
        return Robolectric.buildActivity(BackupRestoreActivity.class, started).setup().get();
    }

    /** Taps and waits for the result, which is posted a second after the work is done. */
    private static String tapAndWait(final BackupRestoreActivity screen, View button) throws Exception {
        button.performClick();
        // While working, the backup button is hidden, the spinner shows and finish is hidden, so
        // no second task can start.
        assertEquals(View.GONE, screen.backup.getVisibility());
        // While it works, the spinner shows and no button starts a second task.
        assertEquals(View.VISIBLE, screen.progress.getVisibility());
        assertEquals(View.GONE, screen.finish.getVisibility());
        // The status text is recorded before the work ends. The loop advances the looper in 100 ms
        // steps until the posted result replaces it, about ten steps for a one-second delay.
        final String working = screen.text.getText().toString();
        FromHome.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !working.equals(screen.text.getText().toString());
        });
        return screen.text.getText().toString();
    }

    @Test
    public void backupThenRestoreBringsBackPrefsAppsAndBlacklist() throws Exception {
        BackupRestoreActivity screen = open();
        // These values are set after the screen opens but before the backup, so they are what the
        // file must capture.
        Prefs.getInstance().setFontSize(21);
        Prefs.getInstance().setApps(new ArrayList(Collections.singletonList(
                new AppObject("com.b", true, false, true, false, false, true, false, true))));
        Prefs.getInstance().getBlacklist().add("com.z");
        assertEquals(screen.getString(R.string.backupSuccess), tapAndWait(screen, screen.backup));
        screen.finish.performClick();
        assertTrue(screen.isFinishing());

        // After the backup, every piece of state is changed so the restore can be seen overwriting
        // it: font 9, an extra blacklist entry and a different app list.
        Prefs.getInstance().setFontSize(9);
        Prefs.getInstance().getBlacklist().add("com.y");
        AppDbHelper.getInstance().saveApps(new ArrayList<>(Collections.singletonList(new AppObject("com.other"))));
        // Discards the actions sent so far, so the next check sees only what the restore sends.
        FromHome.serviceActions();
        screen = open();
        assertEquals(screen.getString(R.string.restoreSuccess), tapAndWait(screen, screen.restore));
        assertEquals(Collections.singletonList("SETTINGS"), FromHome.serviceActions());
        assertEquals(21, Prefs.getInstance().getFontSize());
        AppObject app = AppDbHelper.getInstance().loadApps().get(0);
        // The trailing 1 is the app count: the restored list replaces com.other rather than
        // merging with it.
        assertEquals(Arrays.asList("com.b", true, false, true, false, false, true, false, true, 1),
                Arrays.asList(app.packageName, app.expanded, app.stack, app.appIcon, app.actionButtons,
                        app.screenOn, app.pinned, app.chathead, app.headsUp,
                        AppDbHelper.getInstance().loadApps().size()));
        // com.y, added after the backup, is gone, so the blacklist is replaced as well.
        assertEquals(Collections.singletonList("com.z"), AppDbHelper.getInstance().loadBlacklist());
        assertTrue(Prefs.getInstance().hasApp("com.b"));
    }

    @Test
    public void restoreWithoutAFileFailsAndRetryRetries() throws Exception {
        BackupRestoreActivity screen = open();
        tapAndWait(screen, screen.backup);
        // The backup is moved aside so the first restore finds no file.
        File aside = new File(backup.getParentFile(), "aside.xml");
        assertTrue(backup.renameTo(aside));
        // com.kept is stored beforehand to show that a failed restore leaves the apps untouched.
        AppDbHelper.getInstance().saveApps(new ArrayList<>(Collections.singletonList(new AppObject("com.kept"))));

        screen = open();
        assertEquals(screen.getString(R.string.restoreFailed), tapAndWait(screen, screen.restore));
        // After a failure the finish button reads Retry, and tapping it runs the restore again.
        assertEquals(screen.getString(R.string.retry), screen.finish.getText().toString());
        assertEquals("com.kept", AppDbHelper.getInstance().loadApps().get(0).packageName);
        // A damaged file fails the same way and leaves the stored apps and blacklist as they are.
        AppDbHelper.getInstance().saveBlacklist(new ArrayList<>(Collections.singletonList("com.kept")));
        // A truncated XML document stands in for a damaged backup.
        Files.write(backup.toPath(), "<prefs><apps>".getBytes());
        assertEquals(screen.getString(R.string.restoreFailed), tapAndWait(screen, screen.finish));
        assertEquals("com.kept", AppDbHelper.getInstance().loadApps().get(0).packageName);
        assertEquals(Collections.singletonList("com.kept"), AppDbHelper.getInstance().loadBlacklist());
        assertTrue(backup.delete());
        // The user puts the backup file back and retries.
        assertTrue(aside.renameTo(backup));
        assertEquals(screen.getString(R.string.restoreSuccess), tapAndWait(screen, screen.finish));
        // The moved-back backup was taken right after the fresh install, when no apps were chosen,
        // so restoring it empties the list and drops com.kept.
        assertEquals(0, AppDbHelper.getInstance().loadApps().size());
        screen.finish.performClick();
        assertTrue(screen.isFinishing());
    }
}
