/*
 * Static helpers that start outside activities from a given Activity: viewing a link and sharing
 * the app's store listing.
 */
package robj.floating.notifications.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import robj.floating.notifications.R;

public class MoreUtils {

	/**
	 * Opens the link in whatever app handles it: the store for market:// links, else a browser.
	 */
	public static void openUrl(Activity activity, String url) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			// No app handles the link, for example market:// without a store installed.
			Toast.makeText(activity, url, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Shares the app's store link through the chooser.
	 */
	public static void share(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
		// Built from the running package name, so each build shares its own store listing.
		intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
		// createChooser shows the picker every time, even when the user has set a default app for
		// sharing text.
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.more_title_share)));
	}
}
