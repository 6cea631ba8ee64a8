/*
 * Applies paired activity transitions; call right after startActivity or finish so they replace
 * the default animation.
 */
package robj.floating.notifications.utils;

import android.app.Activity;

import robj.floating.notifications.R;

public class AnimUtils {

	public static void slideInRight(Activity activity) {
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	public static void slideInLeft(Activity activity) {
		activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
