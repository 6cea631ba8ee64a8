/*
 * Shows the changelog text resource as a list with one row per line, and closes itself when OK is
 * pressed.
 */
package ui.changelog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import java.util.Arrays;

import robj.floating.notifications.R;

public class Changelog extends Activity {

    ListView list;

    ChangelogAdapter adapter;

    private void loadChangelog() {
        // Each line of the trimmed resource becomes one row, so "A\n• B" gives two rows, and an
        // empty resource still gives one blank row.
        String[] changes = getString(R.string.actualChangelog).trim().split("\n");
        adapter = new ChangelogAdapter(this, Arrays.asList(changes));
    }
    private void bindAdapter() {
        list.setAdapter(adapter);
    }

    // Click handler for the OK button, bound by the view injector
    public void close(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);
        setContentView(R.layout.changelog);
        ButterKnife.inject(this);
        loadChangelog();
        bindAdapter();
    }
}
