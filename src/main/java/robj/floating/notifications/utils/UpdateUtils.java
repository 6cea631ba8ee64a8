/*
 * Tracks a stored release number so that upgrade work runs once per new release. runMigrations
 * compares the stored release with 141. On 0 it records an install date. On any other old value it
 * shows the changelog. Either way it then stores 141, and once the release is current, later calls
 * run the expiry check instead. convertLegacyPrefs copies old key-value settings into the Prefs
 * singleton for releases from 1 to 107 and sets the "converted" flag that isMigrated reads. The
 * other methods start the tutorial or post a restart notification.
 */
package robj.floating.notifications.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.Calendar;

import robj.floating.notifications.App;
import robj.floating.notifications.Global;
import robj.floating.notifications.R;
import robj.floating.notifications.handlers.NotificationHandler;
import robj.floating.notifications.models.AppObject;
import robj.floating.notifications.preferences.Prefs;
import robj.floating.notifications.security.BackupRestore;
import robj.floating.notifications.security.Security;

import ui.changelog.Changelog;
import ui.main.HomeActivity;
import ui.tutorial.ChatheadOverlayActivity;

public class UpdateUtils {

	/**
	 * A stored release of 0 takes the first-install path, which saves a date and shows no
	 * changelog.
	 */
	public static void runMigrations(Context context){
		int release = Prefs.getRelease();

		if (release != 141) {
			if (release == 0) {
				Calendar date = BackupRestore.readDateMarker(context);
				// Calendar.MONTH is zero-based, so the stored month is one less than the calendar
				// month; fields are joined by SEPARATOR_SEMICOLON as day, month, year.
				PrefUtils.setStringPref(Global.KEY_INSTALL_DATE, date.get(Calendar.DAY_OF_MONTH) + Global.SEPARATOR_SEMICOLON + date.get(Calendar.MONTH) + Global.SEPARATOR_SEMICOLON + date.get(Calendar.YEAR));
				BackupRestore.writeDateMarker(context);
			} else if (!(context instanceof Activity) || PrefUtils.getBooleanPref("tutorial_show")) {
				showWhatsNew(context);
			}
			// This is written on every path through the outer branch, so the next call takes the
			// expiry branch and the work above never repeats for this release.
			Prefs.setRelease(141);
		} else {
			// This runs only once the stored release already equals 141.
			Security.isExpired(context, Global.getInstallDate());
		}
	}

	/**
	 * This is false only for a nonzero release below 108 that has not yet been converted, which is
	 * the case convertLegacyPrefs handles.
	 */
	public static boolean isMigrated(){
		return Prefs.getRelease() == 0 || Prefs.getRelease() >= 108 || PrefUtils.getBooleanPref("converted");
	}

	public static void showWhatsNew(Context context){
		// Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws
		// on Android, so other contexts go through a notification instead.
		if (context instanceof Activity) {
			context.startActivity(new Intent(context, Changelog.class));
		} else {
			NotificationHandler.getInstance().showChangelog();
		}
	}

	public static boolean convertLegacyPrefs() {
		int release = Prefs.getRelease();

		// The condition matches isMigrated returning false, apart from the flag; it returns true
		// only when the import ran.
		if (release != 0 && release < 108) {
			Log.i("", "Converting apps");

			importApps();
			importBlacklist();
			importAppearancePrefs();
			importBehaviorPrefs();
			// The settings are persisted once, after all four imports have filled the Prefs
			// instance.
			Prefs.getInstance().saveAll();

			PrefUtils.setBooleanPref("converted", true);

			return true;
		}
		return false;
	}

	public static void showTutorial() {
		// The tutorial is started only while the "tutorial_show" flag is unset; the application
		// context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
		if (!PrefUtils.getBooleanPref("tutorial_show")) {
			Intent intent = new Intent(App.getInstance(), ChatheadOverlayActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			App.getInstance().startActivity(intent);
		}
	}

	/**
	 * Runs the release check again once the tutorial closes.
	 */
	public static void checkForUpdate(Activity activity) {
		runMigrations(activity);
	}

	public static void showRestartNotification(Context context) {
		// FLAG_ONE_SHOT allows the PendingIntent to be sent only once, and setAutoCancel removes
		// the notification when tapped; the fixed id makes repeated calls replace one
		// notification.
		PendingIntent launchIntent = PendingIntent.getActivity(context, 0, new Intent(context, HomeActivity.class), PendingIntent.FLAG_ONE_SHOT);
		String notificationText = context.getString(R.string.tap_to_restart);
		NotificationCompat.Builder notification = new NotificationCompat.Builder(context)
			.setSmallIcon(R.drawable.ic_notification_icon)
			.setAutoCancel(true)
			.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText))
			.setContentText(notificationText)
			.setContentTitle(context.getString(R.string.needs_restarting))
			.setTicker(notificationText)
			.setContentIntent(launchIntent);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(98234, notification.build());
	}

	private static void importBlacklist() {
		// Splitting an empty stored string yields one empty entry, which is added to the blacklist
		// too.
		String[] blacklist = PrefUtils.getStringPref(Global.KEY_BLACKLIST_APPS).split(",");
		Prefs.getInstance().getBlacklist().addAll(Arrays.asList(blacklist));
	}

	private static void importBehaviorPrefs() {
		// Each old behavior key is copied one-to-one into its Prefs setter.
		Prefs.getInstance().setDoubleTapThreshold(PrefUtils.getIntPref(Global.KEY_DOUBLE_TAP));
		Prefs.getInstance().setFullscreen(PrefUtils.getIntPref(Global.KEY_FULLSCREEN));
		Prefs.getInstance().setNonFullscreen(PrefUtils.getIntPref(Global.KEY_NON_FULLSCREEN));
		Prefs.getInstance().setPersistentHalo(PrefUtils.getBooleanPref(Global.KEY_PERSISTENT_HALO));
		Prefs.getInstance().setNotOpenWindow(PrefUtils.getBooleanPref(Global.KEY_NOT_OPEN_WINDOW));
		Prefs.getInstance().setStateChanged(PrefUtils.getBooleanPref(Global.KEY_STATE_CHANGED));
		Prefs.getInstance().setHideAllOnIntent(PrefUtils.getBooleanPref(Global.KEY_HIDE_ALL_ON_INTENT));
		Prefs.getInstance().setRememberPosition(PrefUtils.getBooleanPref(Global.KEY_REMEMBER_POSITION));
		Prefs.getInstance().setBlacklist(PrefUtils.getBooleanPref(Global.KEY_BLACKLIST));
		Prefs.getInstance().setBlacklistRunning(PrefUtils.getBooleanPref(Global.KEY_BLACKLIST_RUNNING));
		Prefs.getInstance().setClearFromStatusbar(PrefUtils.getBooleanPref(Global.KEY_CLEAR_FROM_STATUS_BAR));
		Prefs.getInstance().setLockscreen(PrefUtils.getBooleanPref(Global.KEY_LOCKSCREEN));
		Prefs.getInstance().setLockscreenPrivacy(PrefUtils.getBooleanPref(Global.KEY_LOCKSCREEN_PRIVACY));
	}

	private static void importAppearancePrefs() {
		String[] colors = PrefUtils.getStringPref(Global.KEY_THEME).split(Global.SEPARATOR_SEMICOLON);
		// Only the first theme part is required; missing second or third parts become "", so two
		// parts give (first, second, "").
		Prefs.getInstance().setTheme(colors[0], colors.length > 1 ? colors[1] : "", colors.length > 2 ? colors[2] : "");
		Prefs.getInstance().setIconPack(PrefUtils.getStringPref(Global.KEY_ICON_PACK));
		Prefs.getInstance().setIconSize(PrefUtils.getIntPref(Global.KEY_ICON_SIZE));
		Prefs.getInstance().setIconGap(PrefUtils.getIntPref(Global.KEY_ICON_GAP));
		Prefs.getInstance().setFontSize(PrefUtils.getIntPref(Global.KEY_FONT_SIZE));
		Prefs.getInstance().setMaxLines(PrefUtils.getIntPref(Global.KEY_MAX_LINES));
		Prefs.getInstance().setMaxWidth(PrefUtils.getIntPref(Global.KEY_MAX_WIDTH));
		Prefs.getInstance().setBadgePosition(PrefUtils.getIntPref(Global.KEY_SHOW_BADGE_POSITION));
		Prefs.getInstance().setShowBadge(PrefUtils.getBooleanPref(Global.KEY_SHOW_BADGE));
		Prefs.getInstance().setUpdateDivider(PrefUtils.getBooleanPref(Global.KEY_UPDATE_DIVIDER));

		Prefs.getInstance().setDock(PrefUtils.getBooleanPref(Global.KEY_DOCK));
		Prefs.getInstance().setFade(PrefUtils.getBooleanPref(Global.KEY_FADE));
		Prefs.getInstance().setDockTimeout(PrefUtils.getIntPref(Global.KEY_FADE_TIMEOUT));
		Prefs.getInstance().setFadeAlpha(PrefUtils.getIntPref(Global.KEY_FADE_ALPHA));
		Prefs.getInstance().setDockShowing(PrefUtils.getIntPref(Global.KEY_DOCK_SHOWING));

		Prefs.getInstance().setTickerTimeout(PrefUtils.getIntPref(Global.KEY_TICKER_TIMEOUT));
		Prefs.getInstance().setTickerFontSize(PrefUtils.getIntPref(Global.KEY_TICKER_FONT_SIZE));
		Prefs.getInstance().setTickerMaxLines(PrefUtils.getIntPref(Global.KEY_TICKER_MAX_LINES));
		Prefs.getInstance().setTickerOverStatusbar(PrefUtils.getBooleanPref(Global.KEY_TICKER_OVER_STATUS_BAR));
	}

	/**
	 * Records are split on SEPARATOR_SEMICOLON, their fields on SEPARATOR_COMMA. Fields 0 to 4
	 * and field 6 must be present, otherwise indexing throws. Field 5 is optional and defaults to
	 * false.
	 */
	private static void importApps(){
		String data = PrefUtils.getStringPref(Global.KEY_APPS);
		// When no app data is stored, nothing is imported and nothing is logged.
		if (!TextUtils.isEmpty(data)){
			Log.i("", "Converting app preferences..");
			String[] appsData = data.split(Global.SEPARATOR_SEMICOLON);
			for (String app : appsData){
				String[] appData = app.split(Global.SEPARATOR_COMMA);

				String flag;
				// Field 7 is the intent flag only when it holds neither "true" nor "false";
				// otherwise the flag is 0, and a non-numeric value makes parseInt throw.
				if (appData.length > 7 && !appData[7].contains("true") && !appData[7].contains("false")) {
					flag = appData[7];
				} else {
					flag = "0";
				}
				int intentFlag = Integer.parseInt(flag);

				// Fields 4 and 3 are passed in that order. The flag maps 0 to (true, false), 1 to
				// (false, true) and 2 to (true, true), and any other value to (false, false).
				AppObject appObject = new AppObject(appData[0],
						Boolean.parseBoolean(appData[1]),
						Boolean.parseBoolean(appData[2]),
						Boolean.parseBoolean(appData[4]),
						Boolean.parseBoolean(appData[3]),
						appData.length > 5 ? Boolean.parseBoolean(appData[5]) : false,
						Boolean.parseBoolean(appData[6]),
						intentFlag == 0 || intentFlag == 2,
						intentFlag == 1 || intentFlag == 2);

				// Each record is added as it is parsed, so a record that throws leaves the earlier
				// ones already added.
				Prefs.getInstance().addApp(appObject);
			}

			Log.i("", "App count:" + Prefs.getInstance().getApps().size());
		}
	}


}
