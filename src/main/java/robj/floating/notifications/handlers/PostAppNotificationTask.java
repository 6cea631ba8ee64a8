/*
 * Task that builds a chathead from an AppObject off the UI thread and hands the result, with
 * object and its package, to ChatheadHandler.applyNotification once done.
 */
package robj.floating.notifications.handlers;

import android.os.AsyncTask;

import robj.floating.notifications.models.AppObject;
import robj.floating.notifications.views.Chathead;

/**
 * Creates a chathead only when the package has none. It never passes an existing one.
 */
class PostAppNotificationTask extends AsyncTask<Object, Object, Chathead> {
	final ChatheadHandler handler;

	final AppObject object;

	PostAppNotificationTask(ChatheadHandler handler, AppObject object) {
		this.handler = handler;
		this.object = object;
	}

	@Override
	protected Chathead doInBackground(Object... params) {
		// Null tells applyNotification there is nothing new to add.
		return (handler.listView.getChatheadByPackage(object.packageName)) == null ? new Chathead(object) : null;
	}

	@Override
	protected void onPostExecute(Chathead chathead) {
		// When the package already had a chathead, both chathead and existing are null here.
		ChatheadHandler.applyNotification(handler, chathead, null, object, object.packageName);
	}
}
