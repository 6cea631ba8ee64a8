package robj.floating.notifications.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Per-app settings, persisted as XML with Simple XML.
 */
@Root
public class AppObject {
  // Element names are the stored XML names
  @Element(name = "d") public String packageName;
  /**
   * Changing any element name here means values already stored under the old name are no longer
   * read.
   */
  @Element(name = "e") public boolean showOnLockscreen;
  @Element(name = "f") public boolean playSound;
  @Element(name = "g") public boolean vibrate;
  @Element(name = "h") public boolean wakeScreen;
  @Element(name = "i") public boolean showInFullScreen;
  @Element(name = "j") public boolean ignore;
  @Element(name = "l") public boolean hideContent;
  @Element(name = "m") public boolean repeat;
  /**
   * If a constructor doesn't set them, showNotifications defaults to true and priority to -1.
   */
  @Element(name = "k") public boolean showNotifications = true;
  @Element(name = "n") public int priority = -1;

  public boolean sticky;
  public boolean enabled;
  public String label;
  private int hash;

  /**
   * With this constructor, hash stays 0 until computeHash is called.
   */
  public AppObject() {
  }

  public AppObject(String s) {
    this.packageName = s;
    computeHash();
  }

  public AppObject(String packageName,
                   boolean showOnLockscreen,
                   boolean playSound,
                   boolean vibrate,
                   boolean wakeScreen,
                   boolean showInFullScreen,
                   boolean ignore,
                   boolean showNotifications,
                   boolean hideContent) {
    this.packageName = packageName;
    this.showOnLockscreen = showOnLockscreen;
    this.playSound = playSound;
    this.vibrate = vibrate;
    this.wakeScreen = wakeScreen;
    this.showInFullScreen = showInFullScreen;
    this.ignore = ignore;
    this.showNotifications = showNotifications;
    this.hideContent = hideContent;
    computeHash();
  }

  public AppObject(String packageName,
                   boolean showOnLockscreen,
                   boolean playSound,
                   boolean vibrate,
                   boolean wakeScreen,
                   boolean showInFullScreen,
                   boolean ignore,
                   boolean showNotifications,
                   boolean hideContent,
                   boolean repeat,
                   int priority) {
    this.packageName = packageName;
    this.showOnLockscreen = showOnLockscreen;
    this.playSound = playSound;
    this.vibrate = vibrate;
    this.wakeScreen = wakeScreen;
    this.showInFullScreen = showInFullScreen;
    this.ignore = ignore;
    this.showNotifications = showNotifications;
    this.hideContent = hideContent;
    this.repeat = repeat;
    this.priority = priority;
    computeHash();
  }

  /**
   * Identity is the package name hash plus priority. For example, the same package with priority
   * -1 and with priority 0 gives different hashes. The value is fixed here and does not follow
   * later field changes.
   */
  protected void computeHash() {
    hash = packageName.hashCode() + priority;
  }

  /**
   * Equality compares only the cached hashes. The argument must be an AppObject.
   */
  @Override
  public boolean equals(Object object) {
    return ((AppObject) object).hashCode() == hashCode();
  }

  @Override
  public int hashCode() {
    return hash;
  }
}
