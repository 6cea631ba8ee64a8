/*
 * Binds the listener page's status text, status image and enable button into a
 * ListenerController's message, icon and button fields, failing if any is absent, and clears them
 * on reset.
 */
package ui.tutorial;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import robj.floating.notifications.R;

public class ListenerController$$ViewInjector<T extends ListenerController> implements Injector<T>
{
    public void inject(Finder finder, final T target, Object source)
    {
        target.message = finder.castView(finder.findRequiredView(source, R.id.tutorial_listener_enabled, "field 'enabled'"), R.id.tutorial_listener_enabled, "field 'enabled'");
        target.icon = finder.castView(finder.findRequiredView(source, R.id.tutorial_listener_enabled_img, "field 'icon'"), R.id.tutorial_listener_enabled_img, "field 'icon'");
        target.button = finder.castView(finder.findRequiredView(source, R.id.tutorial_listener_enable_btn, "field 'btn'"), R.id.tutorial_listener_enable_btn, "field 'btn'");
    }

    public void reset(T target)
    {
        target.message = null;
        target.icon = null;
        target.button = null;
    }
}
