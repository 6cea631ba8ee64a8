/*
 * Adapter that lets a chathead handler hear quick reply outcomes: QuickReplyHandler calls
 * onReplyFailed after a failed send or when its window can't be added, and this shows a toast with
 * the handler's context.
 */
package robj.floating.notifications.handlers;

import android.widget.Toast;

import robj.floating.notifications.handlers.quick_reply.QuickReplyHandler;

/**
 * A successful reply gives no feedback, while a failed one shows a short toast.
 */
class ReplyResultListener implements QuickReplyHandler.OnReplyListener {
	final ChatheadHandler handler;

	ReplyResultListener(ChatheadHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onReplySent() {
	}

	@Override
	public void onReplyFailed() {
		Toast.makeText(handler.getContext(), "Reply failed", Toast.LENGTH_SHORT).show();
	}
}
