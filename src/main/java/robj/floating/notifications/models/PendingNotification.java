package robj.floating.notifications.models;

import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;

import java.util.concurrent.ScheduledFuture;

import robj.floating.notifications.utils.AppUtils;

public class PendingNotification {
  private StatusBarNotification statusBarNotification;
  private ScheduledFuture future;
  private String key;

  public PendingNotification(StatusBarNotification sbn) {
    this.statusBarNotification = sbn;
    // sbn.getKey() exists only from Lollipop onward, so older devices keep a null key.
    key = AppUtils.isLollipopOrLater() ? sbn.getKey() : null;
  }

  public String getKey(){
    return key;
  }

  public void setFuture(ScheduledFuture future) {
    this.future = future;
  }

  public StatusBarNotification getStatusBarNotification() {
    return statusBarNotification;
  }

  public ScheduledFuture getFuture() {
    return future;
  }

  /**
   * Two pending notifications match when they share a notification group (Jelly Bean MR2 and
   * later; one without a group matches none), otherwise when they share a package. obj must be a
   * PendingNotification.
   */
  @Override
  public boolean equals(Object obj) {
    boolean isEqual;
    if (AppUtils.isJellyBeanMr2OrLater()) {
      String objGroup = NotificationCompat.getGroup(((PendingNotification) obj).getStatusBarNotification().getNotification());
      String currentGroup = NotificationCompat.getGroup(statusBarNotification.getNotification());
      isEqual = (objGroup != null && objGroup.equals(currentGroup));
    } else {
      isEqual = (((PendingNotification) obj).getStatusBarNotification().getPackageName().equals(statusBarNotification.getPackageName()));
    }
    return isEqual;
  }
}
