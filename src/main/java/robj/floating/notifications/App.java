/*
 * Keeps the running Application in a static field and builds a Device and a NotificationIds object
 * once at startup.
 */
package robj.floating.notifications;

import android.app.Application;

import robj.floating.notifications.other.Device;

public class App extends Application {

  private static App instance;

  /**
   * Returns null until onCreate has run.
   */
  public static App getInstance() {
    return instance;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    new Device();
    new NotificationIds();

  }

}
