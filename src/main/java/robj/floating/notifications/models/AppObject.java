/*
 * Per-app settings record stored as XML through Simple XML: each @Element field is written under a
 * one-letter name, while blacklisted, enabled, label and hash carry no annotation and are not
 * written. Identity rests on a hash computed once from packageName and extensionId by the
 * constructors that take arguments. equals and hashCode both read only that stored value.
 */
package robj.floating.notifications.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class AppObject {
  // Element names are the stored XML names
  @Element(name = "d") public String packageName;
  @Element(name = "e") public boolean expanded;
  @Element(name = "f") public boolean stack;
  @Element(name = "g") public boolean appIcon;
  @Element(name = "h") public boolean actionButtons;
  @Element(name = "i") public boolean screenOn;
  @Element(name = "j") public boolean pinned;
  @Element(name = "l") public boolean headsUp;
  @Element(name = "m") public boolean isExtension;
  /**
   * If a constructor doesn't set them, chathead defaults to true and extensionId to -1.
   */
  @Element(name = "k") public boolean chathead = true;
  @Element(name = "n") public int extensionId = -1;

  /**
   * These fields are runtime-only and come back at their defaults after reading from XML.
   */
  public boolean blacklisted;
  public boolean enabled;
  public String label;
  private int hash;

  /**
   * Used for XML reading; it does not call computeHash, so hash stays 0 until something does.
   */
  public AppObject() {
  }

  /**
   * Only the package is set; the flags keep their field defaults, with chathead true and
   * extensionId -1.
   */
  public AppObject(String packageName) {
    this.packageName = packageName;
    computeHash();
  }

  public AppObject(String packageName,
                   boolean expanded,
                   boolean stack,
                   boolean appIcon,
                   boolean actionButtons,
                   boolean screenOn,
                   boolean pinned,
                   boolean chathead,
                   boolean headsUp) {
    // This form leaves isExtension false and extensionId at -1.
    this.packageName = packageName;
    this.expanded = expanded;
    this.stack = stack;
    this.appIcon = appIcon;
    this.actionButtons = actionButtons;
    this.screenOn = screenOn;
    this.pinned = pinned;
    this.chathead = chathead;
    this.headsUp = headsUp;
    computeHash();
  }

  public AppObject(String packageName,
                   boolean expanded,
                   boolean stack,
                   boolean appIcon,
                   boolean actionButtons,
                   boolean screenOn,
                   boolean pinned,
                   boolean chathead,
                   boolean headsUp,
                   boolean isExtension,
                   int extensionId) {
    this.packageName = packageName;
    this.expanded = expanded;
    this.stack = stack;
    this.appIcon = appIcon;
    this.actionButtons = actionButtons;
    this.screenOn = screenOn;
    this.pinned = pinned;
    this.chathead = chathead;
    this.headsUp = headsUp;
    this.isExtension = isExtension;
    this.extensionId = extensionId;
    computeHash();
  }

  /**
   * Identity is the package name hash plus extensionId. For example, the same package with
   * extensionId -1 and with extensionId 0 gives different hashes. The value is fixed here and does
   * not follow later field changes.
   */
  protected void computeHash() {
    hash = packageName.hashCode() + extensionId;
  }

  @Override
  public boolean equals(Object object) {
    // Equality is the stored hash alone, so fields changed after construction do not affect it;
    // the argument must be an AppObject.
    return ((AppObject) object).hashCode() == hashCode();
  }

  @Override
  public int hashCode() {
    return hash;
  }
}
