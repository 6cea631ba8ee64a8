/*
 * Static helpers over the PackageManager and Prefs: app icons and labels, the list of launcher
 * apps merged with stored AppObject settings, launch PendingIntents and platform version checks.
 * They take the shared App instance for context, so App must be set up before any call.
 */
package robj.floating.notifications.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import robj.floating.notifications.App;
import robj.floating.notifications.R;
import robj.floating.notifications.models.AppObject;
import robj.floating.notifications.preferences.Prefs;
import robj.floating.notifications.preferences.Theme;

public class AppUtils {

	/**
	 * The icon pack is tried only when one is selected. If it has no icon for this package, the
	 * icon is rendered from the package at the requested size. The result can still be null.
	 */
	public static Bitmap getAppIcon(String packageName, int size) {
		Bitmap icon = null;
		if (!TextUtils.isEmpty(Prefs.getInstance().getIconPack())) {
			icon = Theme.getInstance().getIconBitmap(packageName);
		}
		if (icon == null) {
			icon = loadPackageIcon(packageName, size);
		}
		return icon;
	}

	/**
	 * A package that is not installed throws inside the try, so the result is "Unknown".
	 */
	public static String getAppLabel(String pName) {
		try {
			ApplicationInfo info = App.getInstance().getPackageManager().getApplicationInfo(pName, 0);
			if (info != null) {
				return info.loadLabel(App.getInstance().getPackageManager()).toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "Unknown";
	}

	/**
	 * Lists launcher activities. Stored AppObjects matched by equals are reused so their settings
	 * carry over, with enabled, label and blacklisted refreshed. blacklisted means the package is on the
	 * blacklist. A package with several launcher activities is added once per activity.
	 */
	public static ArrayList getInstalledApps() {
		Log.d("APPUTILS", "Getting installed apps..");
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> packages = App
				.getInstance()
				.getPackageManager()
				.queryIntentActivities(mainIntent, PackageManager.GET_META_DATA);
		ArrayList apps = new ArrayList();
		// An empty or null query gives an empty list.
		if (packages != null && packages.size() > 0) {
			ArrayList apps_current = Prefs.getInstance().getApps();
			for (ResolveInfo resolveInfo : packages) {
				// Built as the lookup key; it becomes the new entry only when no stored object
				// matches.
				AppObject temp_app = new AppObject(resolveInfo.activityInfo.packageName);
				int index = apps_current.indexOf(temp_app);
				if (index >= 0) {
					((AppObject) (apps_current.get(index))).enabled = true;
					((AppObject) (apps_current.get(index))).label = resolveInfo
							.loadLabel(App.getInstance().getPackageManager()).toString();
					((AppObject) (apps_current.get(index))).blacklisted = Prefs.getInstance()
							.getBlacklist()
							.contains((((AppObject) (apps_current.get(index))).packageName));
					apps.add(apps_current.get(index));
				} else {
					temp_app.label = resolveInfo.loadLabel(App.getInstance().getPackageManager()).toString();
					temp_app.blacklisted = Prefs.getInstance().getBlacklist()
							.contains(temp_app.packageName);
					apps.add(temp_app);
				}
			}
		}
		return apps;
	}

	/**
	 * Appends an entry for the system UI package, reusing its stored object when one exists so its
	 * settings carry over. The label is always overwritten with the fixed name.
	 */
	public static void addSystemUi(ArrayList apps) {
		Log.d("APPUTILS", "Adding extras to app list..");
		AppObject app = new AppObject("com.android.systemui");
		int index = Prefs.getInstance().getApps().indexOf(app);
		if (index >= 0) {
			((AppObject) (Prefs.getInstance().getApps().get(index))).label = "Android System UI";
			apps.add(Prefs.getInstance().getApps().get(index));
		} else {
			app.label = "Android System UI";
			apps.add(app);
		}
	}

	public static PendingIntent getLaunchPendingIntent(String pkg) {
		Intent launchIntent = App.getInstance().getPackageManager().getLaunchIntentForPackage(pkg);
		if (launchIntent != null) {
			// The request code is the current time cut to an int, so calls at different moments
			// get separate PendingIntents instead of sharing one. The result is null when the
			// package has no launch intent.
			return PendingIntent.getActivity(App.getInstance(), (int) (System.currentTimeMillis()),
					launchIntent, 0);
		} else {
			return null;
		}
	}

	/**
	 * Draws the package's icon stretched into a size x size ARGB bitmap. Any failure, such as an
	 * unknown package, gives null.
	 */
	public static Bitmap loadPackageIcon(String pkg, int size) {
		Bitmap bitmap = null;
		try {
			Drawable original = App.getInstance().getApplicationContext().getPackageManager()
					.getApplicationIcon(pkg);
			bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			original.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			original.draw(canvas);
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
			Log.e("NotificationUtils", "No icon found..");
		}
		return bitmap;
	}

	public static void addAllApps(ArrayList apps) {
		AppObject app = new AppObject("all");
		app.label = App.getInstance().getString(R.string.all_apps);
		// Inserted at index 0 so the "all" entry always heads the list.
		apps.add(0, app);
	}

	public static boolean isJellyBeanMr2OrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	/**
	 * Loads a drawable by id from another package's resources. The result is null if that package
	 * is not installed.
	 */
	public static Drawable getPackageDrawable(String pkg, int id) {
		Drawable d = null;
		try {
			d = App.getInstance().createPackageContext(pkg, Context.CONTEXT_IGNORE_SECURITY).getResources()
					.getDrawable(id);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return d;
	}

	/**
	 * The LinkedHashSet keeps each value's first position; e.g. [a, b, a, c] becomes [a, b, c].
	 */
	public static void removeDuplicates(ArrayList alList) {
		Set<String> set = new LinkedHashSet<String>();
		set.addAll(alList);
		alList.clear();
		alList.addAll(set);
	}

	public static boolean isLollipopOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	public static boolean isMarshmallowOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}
}
