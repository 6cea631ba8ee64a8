/*
 * Activity that asks the system to dismiss the keyguard when created and finishes itself on its
 * second resume.
 */
package robj.floating.notifications.other;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

public class Lockscreen extends Activity {
  private boolean resumed = true;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    Log.d("Lockscreen", "Dismissing keyguard from activity..");
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();

    // Finish the activity on every second onResume call.
    resumed = !resumed;
    // resumed starts true, so the first onResume sets it false and keeps the activity open, and
    // the second sets it true and finishes.
    if (resumed) {
      Log.d("Lockscreen", "Dismissing keyguard from activity..");
      finish();
    }
  }
}
