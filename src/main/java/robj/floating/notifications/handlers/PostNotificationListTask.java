/*
 * Task that posts a notification with a list of actions: onPreExecute inflates the content view on
 * the UI thread, doInBackground finds the package's chathead and either updates it or builds a new
 * one from the same inputs, and onPostExecute reports the outcome to
 * ChatheadHandler.applyNotification.
 */
package robj.floating.notifications.handlers;

import android.app.Notification;
import android.os.AsyncTask;
import android.view.ViewGroup;

import java.util.ArrayList;

import robj.floating.notifications.models.AppObject;
import robj.floating.notifications.utils.NotificationUtils;
import robj.floating.notifications.views.Chathead;

/**
 * Keeps one chathead per package. An existing one takes the new action list, and a new one is
 * built with the given id.
 */
class PostNotificationListTask extends AsyncTask<Object, Object, Chathead> {
	final ChatheadHandler handler;

	/**
	 * Raw list passed unchanged to updateWithActions or to the new Chathead.
	 */
	final ArrayList list;

	/**
	 * Read only on the create path; the update call does not take it.
	 */
	final long id;

	/**
	 * Null when inflateContentView gives nothing; passed on as is.
	 */
	private ViewGroup group;

	final Notification notification;

	final AppObject object;

	private Chathead existing;

	PostNotificationListTask(ChatheadHandler handler, Notification notification, AppObject object, ArrayList list, long id) {
		this.handler = handler;
		this.notification = notification;
		this.object = object;
		this.list = list;
		this.id = id;
	}

	@Override
	protected void onPreExecute() {
		group = NotificationUtils.inflateContentView(notification);
	}

	@Override
	protected Chathead doInBackground(Object... params) {
		Chathead chathead = null;
		// A match updates in place and the task returns null, so applyNotification treats it as an
		// update.
		if ((existing = handler.listView.getChatheadByPackage(object.packageName)) != null) {
			existing.updateWithActions(notification, group, object, list);
		} else {
			chathead = new Chathead(id, object.packageName, group, notification, object, list);
		}
		return chathead;
	}

	@Override
	protected void onPostExecute(Chathead chathead) {
		ChatheadHandler.applyNotification(handler, chathead, existing, object, object.packageName);
	}
}
