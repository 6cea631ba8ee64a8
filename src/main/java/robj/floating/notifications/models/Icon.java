/*
 * Pairs a lookup key with a drawable resource name. Ordering, equality and hash all depend on the
 * key alone, so an Icon built with an empty resource name can serve as a search probe in a list
 * sorted by key.
 */
package robj.floating.notifications.models;

public class Icon implements Comparable {

  public final String key;
  public final String resourceName;

  public Icon(String key, String resourceName) {
    this.key = key;
    this.resourceName = resourceName;
  }

  public int compareByKey(Icon icon) {
    return key.compareTo(icon.key);
  }

  @Override
  public int compareTo(Object o) {
    return this.compareByKey((Icon) o);
  }

  @Override
  public boolean equals(Object o) {
    boolean result = false;
    if (o != null) {
      if (o == this) {
        result = true;
      } else if (o instanceof Icon) {
        Icon rhs = (Icon) o;
        result = rhs.key.equals(key);
      }
    }
    return result;
  }

  @Override
  public int hashCode() {
    int hash = 7;
    // Adding the constant 7 to the key's hash keeps hashCode consistent with key-only equals.
    hash = key.hashCode() + hash;
    return hash;
  }
}
