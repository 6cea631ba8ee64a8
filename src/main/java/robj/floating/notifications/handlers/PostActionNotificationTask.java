/*
 * Background task that posts a text update from an action: doInBackground looks up the chathead
 * for packageName and id, then either rewrites an existing one or builds a new one, and
 * onPostExecute passes the outcome to ChatheadHandler.applyNotification on the UI thread.
 */
package robj.floating.notifications.handlers;

import android.app.PendingIntent;
import android.os.AsyncTask;

import robj.floating.notifications.views.Chathead;

/**
 * Matches by package and id, and rewrites the text and intent of an existing chathead.
 */
class PostActionNotificationTask extends AsyncTask<Object, Object, Chathead> {
	final ChatheadHandler handler;

	final String packageName;

	final long id;

	final String text;

	final PendingIntent intent;

	/**
	 * Set during doInBackground and read in onPostExecute; non-null exactly when no new chathead
	 * is returned.
	 */
	private Chathead existing;

	PostActionNotificationTask(ChatheadHandler handler, String packageName, long id, String text, PendingIntent intent) {
		this.handler = handler;
		this.packageName = packageName;
		this.id = id;
		this.text = text;
		this.intent = intent;
	}

	@Override
	protected Chathead doInBackground(Object... params) {
		Chathead chathead = null;
		if ((existing = handler.listView.findChathead(packageName, id)) != null) {
			existing.showText(text, intent);
		} else {
			chathead = new Chathead(packageName, text, id, intent);
		}
		return chathead;
	}

	@Override
	protected void onPostExecute(Chathead chathead) {
		// A null AppObject means it is always shown and never sent to the ticker.
		ChatheadHandler.applyNotification(handler, chathead, existing, null, packageName);
	}
}
