/*
 * Static display helpers that read the application's resources, so they need no view or activity
 * and reflect the configuration current when called.
 */
package robj.floating.notifications.utils;

import android.content.res.Resources;

import robj.floating.notifications.App;

/**
 * Sizes of the current display in pixels. Width and height follow the rotation.
 */
public class DeviceUtils {

	public static int getScreenWidth() {
		return App.getInstance().getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return App.getInstance().getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * The platform's status bar height, or 0 where the platform does not define one.
	 */
	public static int getStatusBarHeight() {
		Resources res = App.getInstance().getResources();
		// getIdentifier returns 0 when no such resource exists, which the check below turns into a
		// height of 0.
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}
}
