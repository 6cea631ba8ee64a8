/*
 * Task that shows a StatusBarNotification as a chathead: it inflates the notification's content
 * view, then in the background finds the chathead for this notification and tag, updating it or
 * building a new one, and finally passes the outcome to ChatheadHandler.applyNotification.
 */
package robj.floating.notifications.handlers;

import android.os.AsyncTask;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.view.ViewGroup;

import robj.floating.notifications.models.AppObject;
import robj.floating.notifications.utils.NotificationUtils;
import robj.floating.notifications.views.Chathead;

/**
 * Matches by notification and tag. A match is updated in place, and the task then returns null.
 */
class PostStatusBarNotificationTask extends AsyncTask<Object, Object, Chathead> {
	final ChatheadHandler handler;

	private ViewGroup group;

	final StatusBarNotification notification;

	final String tag;

	/**
	 * tag and bundle are only passed through, to both the update and the constructor.
	 */
	final Bundle bundle;

	final AppObject object;

	/**
	 * Carries the matched chathead from doInBackground to onPostExecute.
	 */
	private Chathead existing;

	PostStatusBarNotificationTask(ChatheadHandler handler, StatusBarNotification notification, String tag, Bundle bundle, AppObject object) {
		this.handler = handler;
		this.notification = notification;
		this.tag = tag;
		this.bundle = bundle;
		this.object = object;
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground, so the content view is inflated there.
		group = NotificationUtils.inflateContentView(notification.getNotification());
	}

	@Override
	protected Chathead doInBackground(Object... params) {
		Chathead chathead = null;
		// The assignment inside the condition keeps the match for onPostExecute.
		if ((existing = handler.listView.getChatheadForNotification(notification, tag)) != null) {
			existing.updateFromStatusBar(notification, bundle, group, object);
		} else {
			chathead = new Chathead(notification, tag, bundle, group, object);
		}
		return chathead;
	}

	@Override
	protected void onPostExecute(Chathead chathead) {
		// Unlike the other post tasks, the package comes from the StatusBarNotification itself
		// rather than from object.
		ChatheadHandler.applyNotification(handler, chathead, existing, object, notification.getPackageName());
	}
}
