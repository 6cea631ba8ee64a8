/*
 * Opens the changelog from the fifth row of the More screen, which is itself home's sixth row. It
 * checks that the adapter turns each line of the changelog string into a row, a heading without a
 * bullet followed by bulleted entries, and that the OK button finishes the screen.
 */
package ui.changelog;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import robj.floating.notifications.R;
import ui.main.FromHome;
import ui.more.MoreActivity;

@RunWith(RobolectricTestRunner.class)
public class ChangelogTest {

    @Test
    public void showsOneRowPerLineAndOkCloses() throws Exception {
        FromHome.freshInstall();
        Changelog changelog = FromHome.open(FromHome.open(FromHome.home(), 5, MoreActivity.class).get(), 4, Changelog.class).get();
        String[] lines = changelog.getString(R.string.actualChangelog).split("\n");
        // Five rows are expected, one per line of the current changelog resource, so this count
        // follows that string.
        assertEquals(5, changelog.list.getAdapter().getCount());
        View first = changelog.list.getAdapter().getView(0, null, changelog.list);
        assertEquals(View.GONE, first.findViewById(R.id.changelog_bullet).getVisibility());
        assertEquals("Version 1.41", ((TextView) first.findViewById(R.id.changelog_text)).getText().toString());
        View second = changelog.list.getAdapter().getView(1, null, changelog.list);
        assertEquals(View.VISIBLE, second.findViewById(R.id.changelog_bullet).getVisibility());
        // A bulleted row shows its line without the first character and trimmed of spaces.
        assertEquals(lines[1].substring(1).trim(), ((TextView) second.findViewById(R.id.changelog_text)).getText().toString());

        changelog.findViewById(R.id.changelog_ok).performClick();
        assertTrue(changelog.isFinishing());
    }
}
