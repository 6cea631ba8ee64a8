/*
 * Binds ExtensionList's views on top of those of its base list activity. Every inject and reset
 * overload ends in the ExtensionList version, which runs the base class's binding first and then
 * sets or clears the no-extensions layout and the more-extensions button.
 */
package ui.extensions;

import butterknife.ButterKnife;

import robj.floating.notifications.R;

import ui.BaseListActivity;
import ui.BaseListActivity$$ViewInjector;

public class ExtensionList$$ViewInjector extends BaseListActivity$$ViewInjector
{

    @Override
    public void inject(final ButterKnife.Finder finder, final Object target, final Object source)
    {
        inject(finder, (ExtensionList)target, source);
    }

    @Override
    public void inject(final ButterKnife.Finder finder, final BaseListActivity activity, final Object source)
    {
        inject(finder, (ExtensionList)activity, source);
    }

    public void inject(final ButterKnife.Finder finder, final ExtensionList extensionList, final Object obj)
    {
        // A super call binds statically to the base class, so it does not dispatch back into the
        // overrides here and cannot loop.
        super.inject(finder, extensionList, obj);
        extensionList.noExtLayout = finder.castView(finder.findRequiredView(obj, R.id.noExt, "field 'noExt'"), R.id.noExt, "field 'noExt'");
        extensionList.moreExtButton = finder.castView(finder.findRequiredView(obj, R.id.btnMoreExt, "field 'btnMoreExt'"), R.id.btnMoreExt, "field 'btnMoreExt'");
    }

    @Override
    public void reset(final Object obj)
    {
        reset((ExtensionList)obj);
    }

    @Override
    public void reset(final BaseListActivity activity)
    {
        reset((ExtensionList)activity);
    }

    public void reset(final ExtensionList extensionList)
    {
        super.reset(extensionList);
        extensionList.noExtLayout = null;
        extensionList.moreExtButton = null;
    }
}
