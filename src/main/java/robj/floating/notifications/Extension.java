/*
 * Holds shared constants: a key name, two package names, slot strings "0" to "10", modes 0 to 3
 * and kinds 0 to 2. None of these fields is final, so any code can reassign them at run time.
 */
package robj.floating.notifications;

public class Extension {

  // Key
  public static String EXTENSION_ID = "EXT_ID";

  // Package name
  public static String PACKAGE_NAME = "com.example.floating.notifications";
  /**
   * The main package name with ".extension" appended.
   */
  public static String EXTENSION_PACKAGE_NAME = "com.example.floating.notifications.extension";

  // Slots
  private static String SLOT_0 = "0";
  private static String SLOT_1 = "1";
  private static String SLOT_2 = "2";
  private static String SLOT_3 = "3";
  public static String SLOT_4 = "4";
  public static String SLOT_5 = "5";
  private static String SLOT_6 = "6";
  private static String SLOT_7 = "7";
  private static String SLOT_8 = "8";
  private static String SLOT_9 = "9";
  private static String SLOT_10 = "10";

  // Modes
  public static int MODE_0 = 0;
  public static int MODE_1 = 1;
  public static int MODE_2 = 2;
  public static int MODE_3 = 3;

  // Kinds
  private static int KIND_0 = 0;
  private static int KIND_1 = 1;
  private static int KIND_2 = 2;

}
