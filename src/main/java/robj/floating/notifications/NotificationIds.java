/*
 * Constructing an instance cancels the app's notification with a fixed id through the system
 * notification service; if that id isn't posted, nothing happens.
 */
package robj.floating.notifications;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Ids of the notifications the app posts about itself. It is built when the process starts, so the
 * "needs restarting" notification (UpdateUtils.showRestartNotification) is cleared by the restart
 * it asks for.
 */
public class NotificationIds {

  public NotificationIds() {
    ((NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(98234);
  }
}
