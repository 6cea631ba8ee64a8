/*
 * Runs a backup or restore of the app's preferences off the main thread and moves one dialog
 * screen through choice, progress and result. The backup and restore handlers call startTask,
 * which shows progress, does the Prefs work in an AsyncTask and then posts showResult. After a
 * failure the finish button's tag holds the mode, so that one button either closes the activity or
 * retries.
 */
package ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import robj.floating.notifications.R;
import robj.floating.notifications.preferences.Prefs;
import robj.floating.notifications.utils.ServiceUtils;

public class BackupRestoreActivity extends Activity {

    View backup;

    View restore;

    Button finish;

    View progressContainer;

    TextView text;

    View progress;

    public void backup(View view) {
        startTask(0);
    }

    /**
     * The no-argument finish() called here is the Activity's own, which closes the screen; this
     * overload only handles the button click.
     */
    public void finish(View view) {
        // After a failure the button's tag holds the mode to retry
        if (view.getTag() == null)
            finish();
        else
            startTask((Integer) view.getTag());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_restore);
        ButterKnife.inject(this);
    }

    public void restore(View view) {
        startTask(1);
    }

    /**
     * mode 0 backs up and 1 restores; doInBackground treats any non-zero mode as a restore, while
     * onPostExecute reloads only for exactly 1.
     */
    private void startTask(final int mode) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                showProgress(mode == 0 ? R.string.backingUp : R.string.restoring);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean success;

                // Any exception from toXml or fromXml is caught and turned into false, so the
                // failure branch in onPostExecute shows the failed text and the retry button.
                try {
                    if (mode == 0)
                        Prefs.getInstance().toXml();
                    else
                        Prefs.getInstance().fromXml(Prefs.DEFAULT_BACKUP_FILE_PATH);

                    success = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                }

                return success;
            }

            @Override
            protected void onPostExecute(final Boolean success) {
                // Only a successful restore reloads Prefs and sends the service the SETTINGS
                // action; this runs at once, before the delayed result text appears.
                if (success && mode == 1) {
                    Prefs.getInstance().reload();
                    ServiceUtils.startServiceWithAction(BackupRestoreActivity.this, "SETTINGS");
                }

                // The result appears after 1000 ms on success and after 1 ms on failure, so even a
                // quick backup keeps its progress text on screen for a second.
                finish.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            // Clearing the tag makes the next finish click close the activity
                            // instead of retrying.
                            finish.setTag(null);
                            showResult(mode == 0 ? R.string.backupSuccess : R.string.restoreSuccess, R.string.thanks);
                        } else {
                            showResult(mode == 0 ? R.string.backupFailed : R.string.restoreFailed, R.string.ok);
                            finish.setTag(mode);
                            finish.setText(R.string.retry);
                        }
                    }
                }, success ? 1000 : 1);
            }
        }.execute();
    }

    final void showResult(int resultText, int button) {
        progress.setVisibility(View.GONE);
        finish.setVisibility(View.VISIBLE);
        finish.setText(button);
        text.setText(resultText);
    }

    /**
     * Hiding both choice buttons, and the finish button a failure showed as retry, stops a second
     * backup or restore from starting while one runs.
     */
    final void showProgress(int stringResId) {
        backup.setVisibility(View.GONE);
        restore.setVisibility(View.GONE);
        finish.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.VISIBLE);
        text.setText(stringResId);
    }
}
