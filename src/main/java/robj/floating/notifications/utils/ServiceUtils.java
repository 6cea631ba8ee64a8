/*
 * Chooses the notification service class for the running API level and drives that service.
 * restartService stops, kills and starts it again, and startServiceWithAction sends it an action
 * string. dispatchAction maps those action strings to NotificationHandler calls. Every intent is
 * built from getServiceClass, so all calls target the same class on a given device.
 */
package robj.floating.notifications.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import robj.floating.notifications.R;
import robj.floating.notifications.handlers.NotificationHandler;
import robj.floating.notifications.services.NotificationListener;
import robj.floating.notifications.services.NotificationService;
import robj.floating.notifications.services.NotificationServiceJB;

public class ServiceUtils {

	public static Class getServiceClass() {
		// API 18 and up gets NotificationListener, 16 and 17 get NotificationServiceJB, and
		// anything below 16 gets NotificationService.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return NotificationListener.class;
		} else {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				return NotificationService.class;
			} else {
				return NotificationServiceJB.class;
			}
		}
    }
	
	public static void restartService(Context context) {
		Toast.makeText(context, context.getString(R.string.restartingService), Toast.LENGTH_LONG).show();
		Class serviceClass = ServiceUtils.getServiceClass();
		Intent i = new Intent(context, serviceClass);
		context.stopService(i);
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		String serviceName = serviceClass.getName();
		// After stopService, the process of the first running service with this class name is
		// killed. Any error from the kill is ignored, and the loop stops at that first match.
		for (ActivityManager.RunningServiceInfo rsi : am.getRunningServices(Integer.MAX_VALUE)) {
		    if (serviceName.equals(rsi.service.getClassName())) {
		        try { android.os.Process.killProcess(rsi.pid); } catch (Exception e) { }
		        break;
		    }
		}
		// Started last, after the stop and the kill, so the service comes back up.
		context.startService(i);
	}

	public static void startServiceWithAction(Context context, String action) {
		Class serviceClass = ServiceUtils.getServiceClass();
		Intent i = new Intent(context, serviceClass);
		i.setAction(action);
		context.startService(i);
	}

	/**
	 * Each action string triggers at most one handler call, and unknown actions do nothing. A null
	 * action throws inside the try and, like any exception from the handler, is only printed, so
	 * callers do not see it.
	 */
	public static void dispatchAction(Intent intent, Context context, NotificationHandler handler) {
		try {
			if (intent.getAction().equals("SETTINGS")) {
				handler.reloadAll();
			} else if (intent.getAction().equals("RELOAD_SETTING_PREFS")) {
				handler.reloadSettings();
			} else if (intent.getAction().equals("RELOAD_THEME")) {
				handler.reloadTheme();
			} else if (intent.getAction().equals("APPS_CHANGED")) {
				handler.reloadApps();
			} else if (intent.getAction().equals("PROMO") || intent.getAction().equals("TUTORIAL")) {
				// nothing to do for these actions
			} else if (intent.getAction().equals("REMOVEALL")) {
				Log.d("Service", "Removing all..");
				handler.dismissAllChatheads();
			} else if (intent.getAction().equals("TICKER_DEMO")) {
				handler.showTickerDemo();
			} else if (intent.getAction().equals("LOCKSCREEN")) {
				handler.reloadLockscreen();
			} else if (intent.getAction().equals("ICON_PACK")) {
				// ICON_PACK applies the theme rather than reloading it.
				handler.applyTheme();
			} else if (intent.getAction().equals("RELOAD_TICKER")) {
				handler.reloadTicker();
			} else if (intent.getAction().equals("RELOAD_ORIENTATION")) {
				handler.reloadOrientation();
			} else if (intent.getAction().equals("ANIM_RELOAD")) {
				handler.reloadAnimations();
			} else if (intent.getAction().equals("TXT_DIVIDER")) {
				handler.reloadUpdateDivider();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
