/*
 * Binds the views of BackupRestoreActivity's layout to its fields and wires three of its buttons
 * to its click methods. inject looks up each view by id in source through the Finder. Where the
 * field is narrower than View, it casts the view to that type, then stores it on the target. reset
 * clears the same six fields. The listeners call back into the target, so inject must run after
 * the target's layout is set.
 */
package ui;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;
import butterknife.internal.DebouncingOnClickListener;

import robj.floating.notifications.R;

public class BackupRestoreActivity$$ViewInjector implements Injector<ui.BackupRestoreActivity> {
    @Override
    public void inject(Finder finder, final ui.BackupRestoreActivity target, Object source) {
        View view;
        // findRequiredView fails with the given description when the id is absent from the layout,
        // so the target never holds a null view after inject.
        view = finder.findRequiredView(source, R.id.dialog_text, "field 'text'");
        target.text = finder.castView(view, R.id.dialog_text, "field 'text'");
        view = finder.findRequiredView(source, R.id.dialog_progress_container, "field 'progressContainer'");
        target.progressContainer = view;
        view = finder.findRequiredView(source, R.id.dialog_progress, "field 'progress'");
        target.progress = view;
        view = finder.findRequiredView(source, R.id.dialog_btn_backup, "field 'backup' and method 'backup'");
        target.backup = view;
        // DebouncingOnClickListener drops a click that arrives before the previous one is handled,
        // so a double tap starts one backup rather than two.
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override public void doClick(
                    android.view.View view) {
                    target.backup(view);
                }
            });
        view = finder.findRequiredView(source, R.id.dialog_btn_restore, "field 'restore' and method 'restore'");
        target.restore = view;
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override public void doClick(
                    android.view.View view) {
                    target.restore(view);
                }
            });
        view = finder.findRequiredView(source, R.id.dialog_finish, "field 'finish' and method 'finish'");
        target.finish = finder.castView(view, R.id.dialog_finish, "field 'finish'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override public void doClick(
                    android.view.View view) {
                    target.finish(view);
                }
            });
    }

    @Override
    public void reset(ui.BackupRestoreActivity target) {
        target.text = null;
        target.progressContainer = null;
        target.progress = null;
        target.backup = null;
        target.restore = null;
        target.finish = null;
    }
}
