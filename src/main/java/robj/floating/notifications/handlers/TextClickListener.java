/*
 * Click listener that reads its target from the clicked view's tag at click time, so one instance
 * serves any view and retagging changes the target.
 */
package robj.floating.notifications.handlers;

import android.view.View;

import robj.floating.notifications.preferences.Prefs;
import robj.floating.notifications.views.Chathead;

/**
 * Clicking the text launches the chathead that onHeadChanged() stored as the view's tag.
 */
class TextClickListener implements View.OnClickListener {
	final ChatheadHandler handler;

	TextClickListener(ChatheadHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(View view) {
		// Views with no tag, or a tag of another type, ignore the click.
		if ((view.getTag() != null && view.getTag() instanceof Chathead)) {
			// -1 is passed because a launch uses no action index.
			handler.onChatheadAction(Prefs.ACTION_LAUNCH, -1, (Chathead) view.getTag());
		}
	}
}
