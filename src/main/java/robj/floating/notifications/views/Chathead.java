package robj.floating.notifications.views;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import java.util.ArrayList;

import robj.floating.notifications.App;
import robj.floating.notifications.models.AppObject;
import robj.floating.notifications.other.Device;
import robj.floating.notifications.preferences.Prefs;
import robj.floating.notifications.utils.AppUtils;
import robj.floating.notifications.utils.ChatheadUtils;
import robj.floating.notifications.utils.NotificationUtils;

/**
 * State of one floating bubble: its text, icon file, intents and the ids used to match it against
 * status bar notifications.
 */
public class Chathead {

	private long notificationId = -1;
	private PendingIntent contentIntent, deleteIntent, fullScreenIntent;
	private long time;
	private String title, text;
	private Uri iconUri;
	private boolean grouped;
	private int icon;
	private ArrayList actions = new ArrayList<>();
	private String key, tag;
	private String groupKey;
	private final String packageName;

	public int messageCount = 0;
	/**
	 * Stays -1 unless set from the app's extensionId in updateWithActions. equals compares it for
	 * grouped chatheads.
	 */
	private int extensionId = -1;
	/**
	 * The adapter clears this on first bind to play the entrance animation once.
	 */
	public boolean fresh = true;
	public boolean repositioned;

	public Chathead(long id, String packageName, ViewGroup contentView, Notification notification, AppObject notificationApp, ArrayList actions){
		notificationId = id;
		this.packageName = packageName;
		grouped = true;

		updateWithActions(notification, contentView, notificationApp, actions);
	}

	public Chathead(Notification notification, ViewGroup contentView, AppObject notificationApp){
		// Derived from the package name, so every chathead built this way for one package gets the
		// same id.
		notificationId = notificationApp.packageName.hashCode();
		packageName = notificationApp.packageName;

		updateFromNotification(notification, contentView, notificationApp);
	}

	/**
	 * Lookup-only instance with no text or icon. findByNotification builds one just to compare
	 * through equals.
	 */
	public Chathead(StatusBarNotification statusBarNotification, String groupKey){
		notificationId = statusBarNotification.getId();
		packageName = statusBarNotification.getPackageName();
		tag = statusBarNotification.getTag();
		this.key = AppUtils.isLollipopOrLater() ? statusBarNotification.getKey() : null;
		this.groupKey = groupKey;
	}

	public Chathead(StatusBarNotification statusBarNotification, String groupKey, Bundle notificationData, ViewGroup contentView, AppObject notificationApp){
		notificationId = statusBarNotification.getId();
		packageName = statusBarNotification.getPackageName();
		tag = statusBarNotification.getTag();
		// key starts as the group key. updateFromStatusBar replaces it on Lollipop and later if the
		// notification key differs.
		key = groupKey;
		this.groupKey = groupKey;

		updateFromStatusBar(statusBarNotification, notificationData, contentView, notificationApp);
	}

	public Chathead(String packageName, String text, long time, PendingIntent contentIntent){
		this.packageName = packageName;
		this.notificationId = time;
		showText(text, contentIntent);
	}

	public Chathead(AppObject notificationApp){
		checkBackgroundThread();
		this.packageName = notificationApp.packageName;

		reset();
	}

	/**
	 * Deletes the previous image file before saving a new one named by the current millisecond
	 * time. Without the delete, each update would leave a file behind.
	 */
	private void loadIcon(Bitmap icon){
		Log.d("CHATHEAD", "Setting icon..");
		if (iconUri != null)
			recycleIcon();

		iconUri = ChatheadUtils.saveImage(icon, App.getInstance().getFilesDir(), String.valueOf(System.currentTimeMillis()));
	}

	private void applyNotification(AppObject notificationApp, Notification notification, String title, String smallText, String bigText, Bitmap icon, PendingIntent contentIntent, PendingIntent deleteIntent, PendingIntent fullScreenIntent){
		checkBackgroundThread();
		if (icon == null)
			icon = AppUtils.getAppIcon(packageName, Prefs.getInstance().getIconSize());
		loadIcon(icon);

		String newText = "";
		// Updates append to the existing text when stack is set. Example: old text "Hi", same
		// title, divider on, new "Yo" gives "Hi\n---\nYo". A changed title inserts a bold "title
		// -" header instead.
		if (!TextUtils.isEmpty(text) && notificationApp.stack) {
			newText = text;
			if (!TextUtils.isEmpty(title) && !title.equals(this.title))
				newText += "\n<b>" + title + " -</b> ";
			else if (Prefs.getInstance().getUpdateDivider())
				newText += "\n---\n";
			else
				newText += "\n";
		} else {
			this.title = title;
		}
		this.time = System.currentTimeMillis();
		this.icon = notification.icon;

		// Big text is used only when expanded is set and the big text is non-empty.
		text = newText + (notificationApp.expanded && !TextUtils.isEmpty(bigText) ? bigText : smallText);
		this.contentIntent = contentIntent;
		this.deleteIntent = deleteIntent;
		this.fullScreenIntent = fullScreenIntent;

		if (notificationApp.screenOn)
			Device.getInstance().listenForProximity();

		// Actions are replaced on every update and extracted only when actionButtons is set.
		actions.clear();
		if (notificationApp.actionButtons)
			NotificationUtils.extractActions(notification, packageName, actions);

		// Counts updates since the last reset. isEmpty relies on this.
		messageCount++;
	}

	private void checkBackgroundThread() {
		// Icon loading writes files, so construction and updates must stay off the main thread.
		if (Looper.myLooper() == Looper.getMainLooper())
			throw new RuntimeException("Do not create chatheads on the main thread");
	}

	public Uri getIconUri(){
		return iconUri;
	}

	public void updateFromNotification(Notification notification, ViewGroup contentView, AppObject notificationApp){
		checkBackgroundThread();
		Bitmap icon = null;
		if (!notificationApp.appIcon){
			icon = NotificationUtils.getIconFromView(contentView, packageName);
		}
		applyNotification(notificationApp, notification, NotificationUtils.getTitleFromView(contentView), NotificationUtils.getTextFromView(contentView), NotificationUtils.getBigTextFromExtras(NotificationCompat.getExtras(notification), contentView), icon, notification.contentIntent, notification.deleteIntent, notification.fullScreenIntent);
	}

	public void updateWithActions(Notification notification, ViewGroup contentView, AppObject notificationApp, ArrayList actions){
		checkBackgroundThread();
		updateFromNotification(notification, contentView, notificationApp);
		extensionId = notificationApp.extensionId;
		// Runs after updateFromNotification, which clears actions, so the passed actions are
		// added after any extracted ones.
		this.actions.addAll(actions);
	}

	public void updateFromStatusBar(StatusBarNotification statusBarNotification, Bundle notificationData, ViewGroup contentView, AppObject notificationApp){
		checkBackgroundThread();
		Bitmap icon = null;
		if (!notificationApp.appIcon){
			icon = NotificationUtils.getIconFromExtras(notificationData, packageName);
		}
		notificationId = statusBarNotification.getId();
		if (AppUtils.isLollipopOrLater() && !getKey().equals(statusBarNotification.getKey())) {
			this.key = statusBarNotification.getKey();
		}
		applyNotification(notificationApp, statusBarNotification.getNotification(), NotificationUtils.getTitleFromExtras(notificationData), NotificationUtils.getTextFromExtras(notificationData), NotificationUtils.getBigTextFromExtras(notificationData, contentView), icon, statusBarNotification.getNotification().contentIntent, statusBarNotification.getNotification().deleteIntent, statusBarNotification.getNotification().fullScreenIntent);
	}

	public void showText(String text, PendingIntent contentIntent) {
		checkBackgroundThread();
		this.text = text;
		this.contentIntent = contentIntent;
		loadIcon(AppUtils.getAppIcon(packageName, Prefs.getInstance().getIconSize()));
		// Replaces the content entirely, so the count is set to 1 rather than incremented.
		messageCount = 1;
	}

	public boolean matches(String key) {
		return false;
	}

	public String getText(){
		return text;
	}

	public void setText(String text){
		this.text = text;
	}

	/**
	 * The text as the text box and the reply window show it: without a title the plain text, else
	 * the title in bold, then the text with its line breaks. Html.fromHtml collapses raw newlines,
	 * so they become <br>. The notification's own text is escaped; only the bold header of a
	 * stacked update is markup.
	 */
	public CharSequence getTitledText(){
		if (TextUtils.isEmpty(title))
			return text;
		return Html.fromHtml("<b>" + TextUtils.htmlEncode(title) + "</b><br>" + TextUtils.htmlEncode(text).replace("&lt;b&gt;", "<b>").replace("&lt;/b&gt;", "</b>").replace("\n", "<br>"));
	}

	public long getNotificationId(){
		return notificationId;
	}

	public String getKey(){
		// Never returns null, which lets equals call getKey().equals safely.
		return TextUtils.isEmpty(key) ? "" : key;
	}

	public String getTag(){
		return tag;
	}

	@Override
	public boolean equals(Object o) {
		final Chathead other = (Chathead) o;
		// Grouped chatheads also need the same extensionId, so one package can have several grouped
		// bubbles.
		boolean sameSource = grouped
				? packageName.equals(other.packageName) && other.extensionId == extensionId
				: packageName.equals(other.packageName);
		if (!sameSource)
			return false;

		if (AppUtils.isLollipopOrLater())
			return getKey().equals(other.getKey()) || getGroupKey().equals(other.getGroupKey());

		// Before JB MR2 any chathead of the same package matches
		return !AppUtils.isJellyBeanMr2OrLater() || (notificationId == other.getNotificationId()
				&& (TextUtils.isEmpty(tag) || TextUtils.isEmpty(other.getTag()) || tag.equals(other.getTag())));
	}

	public String getPackageName(){
		return packageName;
	}

	public boolean isGrouped(){
		return grouped;
	}

	public boolean isEmpty() {
		return messageCount == 0;
	}

	public int getMessageCount(){
		return messageCount;
	}

	public ArrayList getActions(){
		return actions;
	}

	public void sendIntent() {
		if (contentIntent != null) {
			try {
				// With a persistent halo, the intent is first sent with extra fill-in flags and
				// then sent again plainly.
				if (Prefs.getInstance().getPersistantHalo()) {
					Intent fillInIntent = new Intent();
					fillInIntent.addFlags(277651456);
					contentIntent.send(App.getInstance(), 0, fillInIntent);
				}
				contentIntent.send();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void reset() {
		// Always empties the count. Only non-grouped chatheads go back to launcher state with a
		// package-hash id, the launch intent and the app icon.
		messageCount = 0;
		if (!grouped) {
			notificationId = packageName.hashCode();
			tag = null;
			key = null;
			text = null;
			actions.clear();
			deleteIntent = null;
			fullScreenIntent = null;
			contentIntent = AppUtils.getLaunchPendingIntent(packageName);
			loadIcon(AppUtils.getAppIcon(packageName, Prefs.getInstance().getIconSize()));
		}
	}

	public String getTitle() {
		return title;
	}

	public long getTime() {
		return time;
	}

	public int getIcon() {
		return icon;
	}

	public int getExtensionId(){
		return extensionId;
	}

	/**
	 * Deletes the saved image file. iconUri itself is left unchanged.
	 */
	public void recycleIcon() {
		ChatheadUtils.deleteImage(iconUri);
	}

	public String getGroupKey() {
		// Never returns null either: a head without a group key (a pinned one) goes by its key.
		return TextUtils.isEmpty(groupKey) ? getKey() : groupKey;
	}
}
