/*
 * Fills a ChangelogViewHolder's bullet and text fields from a row view and nulls them again on
 * reset. The untyped overloads cast the target and forward to the typed ones.
 */
package ui.changelog;

import butterknife.ButterKnife;

import robj.floating.notifications.R;

public class ChangelogViewHolder$$ViewInjector
    implements ButterKnife.Injector
{

    @Override
    public void inject(final ButterKnife.Finder finder, final Object target, final Object source)
    {
        inject(finder, (ChangelogViewHolder)target, source);
    }

    public void inject(final ButterKnife.Finder finder, final ChangelogViewHolder changelogViewHolder, final Object obj)
    {
        // The bullet stays a plain View while the text is cast to TextView; each lookup throws if
        // the row lacks the id.
        changelogViewHolder.bullet = finder.findRequiredView(obj, R.id.changelog_bullet, "field 'bullet'");
        changelogViewHolder.text = finder.castView(finder.findRequiredView(obj, R.id.changelog_text, "field 'text'"), R.id.changelog_text, "field 'text'");
    }

    public void reset(final Object obj)
    {
        reset((ChangelogViewHolder)obj);
    }

    public void reset(final ChangelogViewHolder changelogViewHolder)
    {
        changelogViewHolder.bullet = null;
        changelogViewHolder.text = null;
    }
}
