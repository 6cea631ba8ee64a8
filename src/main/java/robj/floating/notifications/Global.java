/*
 * Holds preference key names and separators for stored values, along with the trial length.
 * getExtensions builds a string of every app marked as an extension. getInstallDate parses the
 * stored install date into a Calendar, and daysSince counts how many days have passed since such a
 * date. The preference reads go through the Prefs and PrefUtils singletons, so those must be ready
 * before these methods are called.
 */
package robj.floating.notifications;

import android.content.Context;
import android.util.Log;

import java.util.Calendar;
import java.util.List;

import robj.floating.notifications.models.AppObject;
import robj.floating.notifications.preferences.Prefs;
import robj.floating.notifications.utils.PrefUtils;

public final class Global {

  public static String PREFS_PREFIX = "com.example.floating.notifications";
  public static String PACKAGE_NAME = "robj.floating.notifications";
  public static String PREF_SERVICE_ENABLED = "serviceEnabled";

  /**
   * Read once when the class is initialized, so reassigning it later does not change
   * MAX_TIME_DIFFERENCE; 14 days gives 1,209,600,000 ms, and the 24L keeps the product in long
   * arithmetic.
   */
  public static int DEFAULT_DAYS = 14;
  /**
   * The trial length in milliseconds.
   */
  public static long MAX_TIME_DIFFERENCE = DEFAULT_DAYS * 24L * 60 * 60 * 1000;

  public static String KEY_ICON_SIZE = "iconSize";
  public static String KEY_FONT_SIZE = "fontSize";
  public static String KEY_THEME_PACKAGE = "themePackage";
  public static String KEY_RATING_LEFT = "ratingLeft";
  /**
   * Separates entries in getExtensions and the day, month and year parts of the install date.
   */
  public static String SEPARATOR_SEMICOLON = ";";
  public static String SEPARATOR_COMMA = ",";
  public static String KEY_APPS = "apps";
  public static String KEY_BLACKLIST_APPS = "blacklistApps";
  public static String KEY_THEME = "theme";
  public static String KEY_RELEASE = "release";
  public static String KEY_INSTALL_DATE = "installDate";
  public static String KEY_OFFER_ID = "offerId";
  public static String KEY_PIRATE = "pirate";
  public static String KEY_TUTORIAL = "tutorial";
  public static String KEY_ENABLED = "enabled";
  public static String KEY_FADE = "fade";
  public static String KEY_FADE_TIMEOUT = "fadeTimeout";
  public static String KEY_FADE_ALPHA = "fadeAlpha";
  public static String KEY_DOCK = "dock";
  public static String KEY_DOCK_SHOWING = "dockShowing";
  public static String KEY_DOUBLE_TAP = "doubleTap";
  public static String KEY_STATE_CHANGED = "stateChanged";
  public static String KEY_NOT_OPEN_WINDOW = "notOpenWindow";
  public static String KEY_HIDE_ALL_ON_INTENT = "hideAllOnIntent";
  public static String KEY_LOCKSCREEN = "lockscreen";
  public static String KEY_LOCKSCREEN_PRIVACY = "lockscreenPrivacy";
  public static String KEY_LOCKSCREEN_TIMEOUT = "lockscreenTimeout";
  public static String KEY_EXTENSIONS = "extensions";
  public static String KEY_UPDATE_DIVIDER = "updateDivider";
  public static String KEY_MAX_LINES = "maxLines";
  public static String KEY_MAX_WIDTH = "maxWidth";
  public static String KEY_FEEDBACK_TYPE = "feedbackType";
  public static String KEY_REMEMBER_POSITION = "rememberPosition";
  public static String KEY_X = "X";
  public static String KEY_Y = "Y";
  public static String KEY_BLACKLIST = "blacklist";
  public static String KEY_BLACKLIST_ENABLED = "blacklistEnabled";
  public static String KEY_BLACKLIST_RUNNING = "blacklistRunning";
  public static String KEY_ICON_PACK = "iconPack";
  public static String KEY_SHOW_BADGE = "showBadge";
  public static String KEY_SHOW_BADGE_POSITION = "showBadgePosition";
  public static String KEY_PERSISTENT_HALO = "persistentHalo";
  public static String KEY_TICKER_TIMEOUT = "tickerTimeout";
  public static String KEY_TICKER_FONT_SIZE = "tickerFontSize";
  public static String KEY_TICKER_MAX_LINES = "tickerMaxLines";
  public static String KEY_TICKER_OVER_STATUS_BAR = "tickerOverStatusBar";
  public static String KEY_CLEAR_FROM_STATUS_BAR = "clearFromStatusBar";
  public static String KEY_ICON_GAP = "iconGap";
  public static String KEY_FULLSCREEN = "fullscreen";
  public static String KEY_NON_FULLSCREEN = "nonFullscreen";

  /**
   * The chosen extensions, kept among Prefs' apps, as "package,id" entries each ended by ";".
   */
  public static final String getExtensions(Context context) {
    // Stays empty when no app is an extension; apps p/1 and q/2 give "p,1;q,2;".
    String extensions = "";
    List<AppObject> apps = Prefs.getInstance().getApps();
    for (AppObject app : apps)
      if (app.isExtension) extensions += app.packageName + SEPARATOR_COMMA + app.extensionId + SEPARATOR_SEMICOLON;
    return extensions;
  }

  public static Calendar getInstallDate() {
    Calendar calendar = Calendar.getInstance();
    // The stored value must have at least three numeric parts, or split and parseInt throw.
    String[] tmp = PrefUtils.getStringPref(KEY_INSTALL_DATE).split(SEPARATOR_SEMICOLON);
    int[] dateArr = new int[]{Integer.parseInt(tmp[0]), Integer.parseInt(tmp[1]), Integer.parseInt(tmp[2])};
    // Calendar.set takes year, month, day, so the stored order is day;month;year, and the month
    // must be zero-based to come back unchanged; the hour and minute stay at the current time.
    calendar.set(dateArr[2], dateArr[1], dateArr[0]);
    return calendar;
  }

  /**
   * Milliseconds from thenCal to now, negative for a date in the future.
   */
  public static long getTimeDifference(Context context, Calendar thenCal) {
    return System.currentTimeMillis() - thenCal.getTimeInMillis();
  }

  /**
   * Counts days by stepping thenCal forward one day at a time until it is no longer before now, so
   * a partial day rounds up: three days and two hours earlier gives 4. Exactly now gives 0, and a
   * future date gives DEFAULT_DAYS + 1, which is 15. The caller's Calendar is changed in place.
   */
  public static long daysSince(Context context, Calendar thenCal) {
    Calendar calendar = Calendar.getInstance();
    long days = 0;
    if ( !thenCal.after(calendar) ) {
      while ( thenCal.before(calendar) ) {
        thenCal.add(Calendar.DAY_OF_MONTH, 1);
        days++;
      }
    } else {
      days = DEFAULT_DAYS + 1;
    }
    Log.d("Days", "Days: " + days);
    return days;
  }

}
