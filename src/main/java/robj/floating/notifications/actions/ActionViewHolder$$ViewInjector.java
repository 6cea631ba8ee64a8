/*
 * Copies the action_button view from the layout into ActionViewHolder.icon on inject, and clears
 * that field again on reset.
 */
package robj.floating.notifications.actions;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import robj.floating.notifications.R;

/**
 * Binds the views of an {@link ActionViewHolder}.
 */
public class ActionViewHolder$$ViewInjector implements Injector<ActionViewHolder> {

	@Override
	public void inject(Finder finder, final ActionViewHolder target, Object source) {
		View view;
		// findRequiredView fails instead of returning null when the id is absent, and names the
		// field in its message.
		view = finder.findRequiredView(source, R.id.action_button, "field 'icon'");
		target.icon = finder.castView(view, R.id.action_button, "field 'icon'");
	}

	@Override
	public void reset(ActionViewHolder target) {
		target.icon = null;
	}
}
