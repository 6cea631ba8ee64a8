package robj.floating.notifications.handlers;

import robj.floating.notifications.views.Chathead;

/**
 * Posted to listView so selection runs on its message queue.
 */
class ChatheadHandler$2 implements Runnable {
	final ChatheadHandler handler;

	final Chathead chathead;

	ChatheadHandler$2(ChatheadHandler handler, Chathead chathead) {
		this.handler = handler;
		this.chathead = chathead;
	}

	@Override
	public void run() {
		handler.listView.selectChathead(chathead);
	}
}
