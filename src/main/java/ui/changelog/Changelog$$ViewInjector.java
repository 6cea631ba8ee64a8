/*
 * Binds the Changelog activity's views: inject looks up the list by id and gives the OK button a
 * click listener that calls Changelog.close, and reset clears the list field again. The untyped
 * inject and reset cast their target to Changelog and forward to the typed overloads.
 */
package ui.changelog;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import robj.floating.notifications.R;

public class Changelog$$ViewInjector
    implements ButterKnife.Injector
{

    @Override
    public void inject(final ButterKnife.Finder finder, final Object target, final Object source)
    {
        inject(finder, (Changelog)target, source);
    }

    public void inject(final ButterKnife.Finder finder, final Changelog changelog, final Object source)
    {
        // findRequiredView throws when the inflated layout lacks the id, so the layout must
        // contain both changelog_list and changelog_ok.
        changelog.list = finder.castView(finder.findRequiredView(source, R.id.changelog_list, "field 'list'"), R.id.changelog_list, "field 'list'");
        ((View)finder.findRequiredView(source, R.id.changelog_ok, "method 'close'")).setOnClickListener(new CloseClickListener(this, changelog));
    }

    public void reset(final Object obj)
    {
        reset((Changelog)obj);
    }

    public void reset(final Changelog changelog)
    {
        changelog.list = null;
    }

    static class CloseClickListener extends DebouncingOnClickListener
    {

        CloseClickListener(final Changelog$$ViewInjector injector, final Changelog changelog)
        {
            this.injector = injector;
            this.changelog = changelog;
        }

        @Override
        public void doClick(final View view)
        {
            changelog.close(view);
        }

        final Changelog$$ViewInjector injector;
        final Changelog changelog;
    }
}
