/*
 * Task that turns a notification into a chathead in three steps: the content view is inflated on
 * the UI thread before the background step, the background step updates the package's chathead or
 * builds one, and the result goes back to ChatheadHandler.applyNotification on the UI thread.
 */
package robj.floating.notifications.handlers;

import android.app.Notification;
import android.os.AsyncTask;
import android.view.ViewGroup;

import robj.floating.notifications.models.AppObject;
import robj.floating.notifications.utils.NotificationUtils;
import robj.floating.notifications.views.Chathead;

/**
 * Keeps one chathead per package and updates it in place when found. object must be non-null.
 */
class PostNotificationTask extends AsyncTask<Object, Object, Chathead> {
	final ChatheadHandler handler;

	/**
	 * Null when there is no content view or inflating fails; handed on either way.
	 */
	private ViewGroup group;

	final Notification notification;

	final AppObject object;

	private Chathead existing;

	PostNotificationTask(ChatheadHandler handler, Notification notification, AppObject object) {
		this.handler = handler;
		this.notification = notification;
		this.object = object;
	}

	@Override
	protected void onPreExecute() {
		group = NotificationUtils.inflateContentView(notification);
	}

	@Override
	protected Chathead doInBackground(Object... params) {
		Chathead chathead = null;
		// The lookup key is object.packageName.
		if ((existing = handler.listView.getChatheadByPackage(object.packageName)) != null) {
			existing.updateFromNotification(notification, group, object);
		} else {
			chathead = new Chathead(notification, group, object);
		}
		return chathead;
	}

	@Override
	protected void onPostExecute(Chathead chathead) {
		// existing is null on the create path, and chathead is null on the update path.
		ChatheadHandler.applyNotification(handler, chathead, existing, object, object.packageName);
	}
}
