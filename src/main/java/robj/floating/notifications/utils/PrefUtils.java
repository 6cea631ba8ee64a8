/*
 * Reads and writes single values in one SharedPreferences file, named after the package plus
 * "_Prefs". Each call reopens the file by name in MODE_MULTI_PROCESS, a deprecated mode whose
 * warning the annotation suppresses. Getters fall back to 0, false or an empty string for missing
 * keys, and setters commit synchronously.
 */
package robj.floating.notifications.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import robj.floating.notifications.App;

@SuppressWarnings("deprecation")
public class PrefUtils {
	public static int getIntPref(String prefName) {
		SharedPreferences prefs = App.getInstance().getSharedPreferences(App.getInstance().getPackageName() + "_Prefs", Context.MODE_MULTI_PROCESS);
		// A stored 0 and a missing key both return 0.
		return prefs.getInt(prefName, 0);
	}
	
	/**
	 * Gives callers the same file for value types or batch edits that the helpers do not cover.
	 */
	public static SharedPreferences getPreferences() {
		return App.getInstance().getSharedPreferences(App.getInstance().getPackageName() + "_Prefs", Context.MODE_MULTI_PROCESS);
	}
	
	public static void setIntPref(String prefName, int value) {
		SharedPreferences prefs = App.getInstance().getSharedPreferences(App.getInstance().getPackageName() + "_Prefs", Context.MODE_MULTI_PROCESS);
		Editor edit = prefs.edit();
		edit.putInt(prefName, value);
		// commit writes to disk on the calling thread before it returns, unlike apply.
		edit.commit();
	}
	
	public static void setStringPref(String prefName, String value) {
		SharedPreferences prefs = App.getInstance().getSharedPreferences(App.getInstance().getPackageName() + "_Prefs", Context.MODE_MULTI_PROCESS);
		Editor edit = prefs.edit();
		edit.putString(prefName, value);
		edit.commit();
	}
	
	public static void setBooleanPref(String prefName, boolean value) {
		SharedPreferences prefs = App.getInstance().getSharedPreferences(App.getInstance().getPackageName() + "_Prefs", Context.MODE_MULTI_PROCESS);
		Editor edit = prefs.edit();
		edit.putBoolean(prefName, value);
		edit.commit();
	}
	
	public static boolean getBooleanPref(String prefName) {
		SharedPreferences prefs = App.getInstance().getSharedPreferences(App.getInstance().getPackageName() + "_Prefs", Context.MODE_MULTI_PROCESS);
		return prefs.getBoolean(prefName, false);
	}
	
	public static String getStringPref(String prefName) {
		SharedPreferences prefs = App.getInstance().getSharedPreferences(App.getInstance().getPackageName() + "_Prefs", Context.MODE_MULTI_PROCESS);
		// A missing key returns an empty string.
		return prefs.getString(prefName, "");
	}
}
