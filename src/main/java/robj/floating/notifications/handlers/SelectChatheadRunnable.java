/*
 * Runnable fixed to one chathead at construction that, when run, asks the handler's listView to
 * select it.
 */
package robj.floating.notifications.handlers;

import robj.floating.notifications.views.Chathead;

/**
 * Posted to listView so selection runs on its message queue.
 */
class SelectChatheadRunnable implements Runnable {
	final ChatheadHandler handler;

	final Chathead chathead;

	SelectChatheadRunnable(ChatheadHandler handler, Chathead chathead) {
		this.handler = handler;
		this.chathead = chathead;
	}

	@Override
	public void run() {
		handler.listView.selectChathead(chathead);
	}
}
