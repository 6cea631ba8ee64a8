/*
 * Formats a millisecond timestamp as 12-hour "hh:mm" in the default time zone, without AM/PM.
 */
package robj.floating.notifications.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtils {
	
	public static String formatTime(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
		Calendar cal = Calendar.getInstance();
	    cal.setTimeInMillis(time);
	    return sdf.format(cal.getTime());
	}
}
