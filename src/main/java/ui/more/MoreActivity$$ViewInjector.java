/*
 * Binds the RecyclerView with id list into a MoreActivity's recyclerView field when injected,
 * failing if the view is absent, and clears the field again on reset.
 */
package ui.more;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import robj.floating.notifications.R;

public class MoreActivity$$ViewInjector<T extends MoreActivity> implements Injector<T>
{
    public void inject(Finder finder, final T target, Object source)
    {
        target.recyclerView = finder.castView(finder.findRequiredView(source, R.id.list, "field 'list'"), R.id.list, "field 'list'");
    }

    public void reset(T target)
    {
        target.recyclerView = null;
    }
}
