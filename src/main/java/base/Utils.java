/*
 * Tells whether the device runs API level 20 or higher.
 */
package base;

import android.os.Build;

public class Utils{

	public static boolean isAtLeastKitKatWatch(){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH;
	}
}
