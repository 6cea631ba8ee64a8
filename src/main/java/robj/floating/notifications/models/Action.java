/*
 * Wraps one action button of a notification: its icon id, title, the package whose resources hold
 * the icon, and the PendingIntent it fires. One constructor builds a plain action with no remote
 * inputs and the reply flag off; the other copies a NotificationCompat.Action, keeping its remote
 * inputs and taking the reply flag from the caller. getIcon resolves the icon in that package's
 * resources and tints it with the theme's action color, and send fires the intent.
 */
package robj.floating.notifications.models;

import android.app.PendingIntent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.support.v4.graphics.drawable.DrawableCompat;

import robj.floating.notifications.App;
import robj.floating.notifications.R;
import robj.floating.notifications.preferences.Theme;

public class Action {
  final int icon;
  final String title;
  final String resourcePackage;
  final PendingIntent intent;
  final boolean reply;
  private final RemoteInput[] remoteInputs;

  public Action(int icon, String title, String resourcePackage, PendingIntent intent) {
    this.icon = icon;
    this.title = title;
    this.resourcePackage = resourcePackage;
    this.intent = intent;
    this.remoteInputs = null;
    this.reply = false;
  }

  public Action(NotificationCompat.Action action, String resourcePackage, boolean reply) {
    this.icon = action.icon;
    this.title = action.title.toString();
    this.resourcePackage = resourcePackage;
    this.intent = action.actionIntent;
    this.remoteInputs = action.getRemoteInputs();
    this.reply = reply;
  }

  public RemoteInput[] getRemoteInputs(){
    return remoteInputs;
  }

  public boolean isReply() {
    return reply;
  }

  public void send() {
    try {
      // Failures such as a cancelled PendingIntent are only logged, so callers get no signal that
      // nothing was sent.
      intent.send();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Non-reply actions return null here even though they still carry an intent.
   */
  public PendingIntent getReplyIntent(){
    return reply ? intent : null;
  }

  @SuppressWarnings("deprecation")
  public Drawable getIcon(){
    Drawable resultDrawable;
    try {
      // The icon id only has meaning inside the posting app, so it is resolved against that
      // package's resources; a missing package or id lands in the catch and swaps in the bundled
      // reply or alert icon.
      Resources res = App.getInstance().getPackageManager().
          getResourcesForApplication(resourcePackage);
      resultDrawable = res.getDrawable(icon);
    } catch (Exception e) {
      e.printStackTrace();
      resultDrawable = App.getInstance().getResources().getDrawable(reply ? R.drawable.ic_action_reply : R.drawable.ic_action_alert);
    }

    // Tint drawable
    Drawable compatDrawable = DrawableCompat.wrap(resultDrawable);
    // Wrapping first lets the support library apply the tint on older platforms as well.
    DrawableCompat.setTint(compatDrawable, Theme.getInstance().getActionColor());
    return compatDrawable;
  }

  public String getResourcePackage() {
    return resourcePackage;
  }
}
