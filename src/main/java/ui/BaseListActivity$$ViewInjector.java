/*
 * Binds the list, progress bar and empty-text views of any BaseListActivity subclass to its
 * fields, the generic T letting one injector serve every subclass; reset nulls the same three
 * fields.
 */
package ui;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import robj.floating.notifications.R;

public class BaseListActivity$$ViewInjector<T extends ui.BaseListActivity> implements Injector<T> {
    @Override
    public void inject(Finder finder, T target, Object source) {
        View view;
        // The list is found by the platform id android.R.id.list, so any subclass layout must
        // declare that id.
        view = finder.findRequiredView(source, android.R.id.list, "field 'list'");
        target.recyclerView = finder.castView(view, android.R.id.list, "field 'list'");
        view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
        target.progressBar = finder.castView(view, R.id.progress, "field 'progress'");
        view = finder.findRequiredView(source, R.id.empty, "field 'empty'");
        target.emptyView = finder.castView(view, R.id.empty, "field 'empty'");
    }

    @Override
    public void reset(T target) {
        target.recyclerView = null;
        target.progressBar = null;
        target.emptyView = null;
    }
}
