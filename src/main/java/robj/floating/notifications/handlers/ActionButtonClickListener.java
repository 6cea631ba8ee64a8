/*
 * Click listener bound to one value and one chathead: any click, whatever the view, calls the
 * handler's onChatheadAction with a fixed code first and the stored action value second.
 */
package robj.floating.notifications.handlers;

import android.view.View;

import robj.floating.notifications.views.Chathead;

/**
 * Ties one button to one message index. 120938 routes the click to the action branch.
 */
class ActionButtonClickListener implements View.OnClickListener {
	final ChatheadHandler handler;

	final int action;

	final Chathead chathead;

	ActionButtonClickListener(ChatheadHandler handler, int action, Chathead chathead) {
		this.handler = handler;
		this.action = action;
		this.chathead = chathead;
	}

	@Override
	public void onClick(View view) {
		handler.onChatheadAction(120938, action, chathead);
	}
}
