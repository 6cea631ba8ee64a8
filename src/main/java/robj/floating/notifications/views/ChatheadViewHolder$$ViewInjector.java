/*
 * Binds a ChatheadViewHolder's image field to the required view with id ch_image found in the
 * given source, and reset sets the field back to null.
 */
package robj.floating.notifications.views;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import robj.floating.notifications.R;

public class ChatheadViewHolder$$ViewInjector<T extends ChatheadViewHolder> implements Injector<T> {

    @Override public void inject(final Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.ch_image, "field 'image'");
        target.image = finder.castView(view, R.id.ch_image, "field 'image'");
    }

    @Override public void reset(T target) {
        target.image = null;
    }
}
