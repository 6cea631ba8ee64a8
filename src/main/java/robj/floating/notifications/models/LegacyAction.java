/*
 * Action variant whose icon is a ready Bitmap rather than a resource id, so it passes id 0 and an
 * empty package to the parent and overrides getIcon.
 */
package robj.floating.notifications.models;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import robj.floating.notifications.App;

public class LegacyAction extends Action{
  private Bitmap bitmap;

  public LegacyAction(Bitmap icon, String title, PendingIntent intent) {
    super(0, title, "", intent);
    this.bitmap = icon;
  }

  @Override
  public Drawable getIcon() {
    // Returns null when there is no bitmap or building the drawable fails, and unlike
    // Action.getIcon it applies no tint.
    Drawable result = null;
    if (bitmap != null) {
      try {
        result = new BitmapDrawable(App.getInstance().getResources(), bitmap);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return result;
  }
}
