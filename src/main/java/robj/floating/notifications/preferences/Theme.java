/*
 * Singleton holding the active look: mask bitmaps, card and rounded-rect drawables, colors, an
 * icon resize factor and an icon pack index. loadTheme runs its steps in a fixed order: it picks
 * the Resources for the chosen theme package, resolves resource ids and colors from them with app
 * defaults as fallbacks, then decodes the bitmaps at the stored icon size. The built-in dark theme
 * is set from app resources, while other packages are probed by name with a configurable prefix.
 * getIconBitmap looks up icon pack drawables by key through a sorted Icon list.
 */
package robj.floating.notifications.preferences;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Collections;

import robj.floating.notifications.App;
import robj.floating.notifications.R;
import robj.floating.notifications.models.Icon;
import robj.floating.notifications.utils.IconPackUtils;
import robj.floating.notifications.utils.ImageUtils;

public class Theme {

  private static Theme instance;
  private Bitmap maskBitmap;
  private Bitmap maskBgBitmap;
  private Bitmap maskFrameBitmap;
  private Drawable tickerBgDrawable;
  private Drawable roundedRectDrawable;
  private Resources themeResources;
  private int maskResId;
  private int maskBgResId;
  private int maskFrameResId;
  private int tickerBgResId;
  private int roundedRectResId;

  private int fontColor;
  private int actionColor;
  private int badgeFontColor;
  private int badgeColor;
  private int tipColor;
  private float resizeFactor = 1f;

  private int defaultMaskResId = R.drawable.mask;
  private int defaultMaskBgResId = R.drawable.mask_bg;
  private int defaultMaskFrameResId = R.drawable.mask_frame;
  private int defaultCardBgResId = R.drawable.light_card_bg;
  private int defaultRoundedRectResId = R.drawable.rounded_rect;

  /**
   * Collections.binarySearch in getIconBitmap only finds keys reliably when this list is in
   * ascending key order, and addIcons appends without sorting.
   */
  private ArrayList icons = new ArrayList<Icon>();

	public Theme() {
    loadTheme();
    resetIcons();
  }

  public static Theme getInstance() {
    if (instance == null) {
      instance = new Theme();
    }
    return instance;
  }

  public static void initIconSize() {
    DisplayMetrics metrics = new DisplayMetrics();
    WindowManager windowManager = (WindowManager) App.getInstance().getSystemService(Context.WINDOW_SERVICE);
    windowManager.getDefaultDisplay().getMetrics(metrics);
    // Converts 50 dp to pixels for the screen density; at density 2.0 this stores 100, and at 1.5
    // it stores 75.
    int calculatedValue = (int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 50, metrics);
    Prefs.getInstance().setIconSize(calculatedValue);
  }

  private void loadThemeFromPackage() {
    String packageName = Prefs.getInstance().getThemePackage();
    String prefix = Prefs.getInstance().getThemePrefix();

    // The dark theme skips lookup entirely; every other value, including light, is probed by name
    // in themeResources.
    if (packageName.equals("dark")) {
      applyDarkTheme();
    } else {
      // Get resources from theme package
      maskResId = themeResources.getIdentifier(prefix + "mask", "drawable", packageName);
      maskBgResId = themeResources.getIdentifier(prefix + "mask_bg", "drawable", packageName);
      maskFrameResId = themeResources.getIdentifier(prefix + "mask_frame", "drawable", packageName);
      tickerBgResId = themeResources.getIdentifier(prefix + "ticker_bg", "drawable", packageName);
      roundedRectResId = themeResources.getIdentifier(prefix + "rounded_rect", "drawable", packageName);
      badgeColor = themeResources.getIdentifier(prefix + "badgeColor", "color", packageName);
      // The field holds the resource id first and the resolved color afterwards; a positive id is
      // replaced by its color, and otherwise the app's light badge color is used.
      if (badgeColor > 0) {
        badgeColor = themeResources.getColor(badgeColor);
      } else {
        badgeColor = App.getInstance().getResources().getColor(R.color.light_badge_color);
      }
      badgeFontColor = themeResources.getIdentifier(prefix + "badgeFontColor", "color", packageName);
      if (badgeFontColor > 0) {
        badgeFontColor = themeResources.getColor(badgeFontColor);
      } else {
        badgeFontColor = App.getInstance().getResources().getColor(R.color.light_badge_font_color);
      }
      fontColor = themeResources.getIdentifier(prefix + "fontColor", "color", packageName);
      if (fontColor > 0) {
        fontColor = themeResources.getColor(fontColor);
      } else if (packageName.equals("light")) {
        fontColor = App.getInstance().getResources().getColor(R.color.light_font_color);
      } else {
        fontColor = Color.WHITE;
      }
      actionColor = themeResources.getIdentifier(prefix + "actionColor", "color", packageName);
      if (actionColor > 0) {
        actionColor = themeResources.getColor(actionColor);
      } else {
        actionColor = App.getInstance().getResources().getColor(R.color.light_action_color);
      }
      int idtfResize = themeResources.getIdentifier(prefix + "resize", "integer", packageName);
      if (idtfResize == 0) {
        // If nothing is found, we set default resize factor (1).
        resizeFactor = 1f;
      } else {
        // If value is found, we calculate float value x/100
        resizeFactor = themeResources.getInteger(idtfResize);
        // The integer is a percentage: 120 gives 1.2 and 80 gives 0.8.
        resizeFactor = resizeFactor / 100f;
      }
      tipColor = themeResources.getIdentifier(prefix + "tipColor", "color", packageName);
      if (tipColor > 0) {
        tipColor = themeResources.getColor(tipColor);
      } else if (packageName.equals("light")) {
        tipColor = App.getInstance().getResources().getColor(R.color.light_tip_color);
      } else {
        // Themes without a tip color reuse actionColor, which is why actionColor is resolved
        // first.
        tipColor = actionColor;
      }
    }
  }

  /**
   * Only app resources are used here; the ticker and rounded-rect ids are later decoded through
   * themeResources, which loadThemeResources sets to the app's resources for dark.
   */
  private void applyDarkTheme() {
    maskResId = R.drawable.mask_dark;
    maskBgResId = R.drawable.mask_bg_dark;
    maskFrameResId = R.drawable.mask_frame_dark;
    badgeColor = App.getInstance().getResources().getColor(R.color.dark_badge_color);
    badgeFontColor = App.getInstance().getResources().getColor(R.color.dark_badge_font_color);
    tickerBgResId = R.drawable.dark_card_bg;
    roundedRectResId = R.drawable.rounded_rect_dark;
    fontColor = App.getInstance().getResources().getColor(R.color.dark_font_color);
    actionColor = App.getInstance().getResources().getColor(R.color.dark_action_color);
    resizeFactor = 1f;
    tipColor = App.getInstance().getResources().getColor(R.color.dark_tip_color);
  }

  private void loadThemeResources() {
    if (Prefs.getInstance().getThemePackage().equals("dark") ||
        Prefs.getInstance().getThemePackage().equals("light")) {
      themeResources = App.getInstance().getResources();
    } else {
      try {
        // Loads another installed package's resources; if that package is not installed, the catch
        // falls back to the app's own resources.
        Context themeContext = App.getInstance().createPackageContext(Prefs.getInstance().getThemePackage(), Context.CONTEXT_IGNORE_SECURITY);
        themeResources = themeContext.getResources();
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
        themeResources = App.getInstance().getResources();
      }
    }
  }

  public Bitmap getIconBitmap(String key) {
    // The probe compares by key only, so its empty resource name does not matter; a negative index
    // means the key is absent and null is returned.
    int index = Collections.binarySearch(icons, new Icon(key, ""));
    if (index >= 0) {
      try {
        PackageManager pm = App.getInstance().getPackageManager();
        // The drawable's id and Resources both come from the icon pack package; any failure, such
        // as the pack being uninstalled, is logged and null is returned.
        Resources res = pm.getResourcesForApplication(Prefs.getInstance().getIconPack());
        int resourceId = res.getIdentifier(
            ((Icon) icons.get(index)).resourceName, "drawable", Prefs.getInstance().getIconPack());
        // Decoding uses the icon size stored in preferences, which initIconSize sets.
        return ImageUtils.decodeSampledResource(res, resourceId, Prefs.getInstance().getIconSize());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  public void addIcons(ArrayList list) {
    icons.addAll(list);
  }

  public void loadTheme() {
    // loadThemeFromPackage reads the themeResources set by the first call, and loadBitmaps reads
    // the ids that the second call resolves.
    loadThemeResources();
    loadThemeFromPackage();
    loadBitmaps();
  }

  public void resetIcons() {
    // Clearing first means no entries from a previous pack remain; with no icon pack set the list
    // stays empty, and getIconBitmap returns null for every key.
    icons.clear();
    if (!TextUtils.isEmpty(Prefs.getInstance().getIconPack())) {
      IconPackUtils.loadIconPack();
    }
  }

  public void loadBitmaps() {
    // A resource id of 0 means the theme did not supply the drawable, so the app's default is
    // decoded instead; the same rule holds for each of the five resources below.
    if (maskResId == 0) {
      maskBitmap = ImageUtils.decodeScaledResource(App.getInstance().getResources(), defaultMaskResId, Prefs.getInstance().getIconSize());
    } else {
      maskBitmap = ImageUtils.decodeScaledResource(themeResources, maskResId, Prefs.getInstance().getIconSize());
    }
    if (maskBgResId == 0) {
      maskBgBitmap = ImageUtils.decodeScaledResource(App.getInstance().getResources(), defaultMaskBgResId, Prefs.getInstance().getIconSize());
    } else {
      maskBgBitmap = ImageUtils.decodeScaledResource(themeResources, maskBgResId, Prefs.getInstance().getIconSize());
    }
    if (maskFrameResId == 0) {
      maskFrameBitmap = ImageUtils.decodeScaledResource(App.getInstance().getResources(), defaultMaskFrameResId, Prefs.getInstance().getIconSize());
    } else {
      maskFrameBitmap = ImageUtils.decodeScaledResource(themeResources, maskFrameResId, Prefs.getInstance().getIconSize());
    }
    if (tickerBgResId == 0) {
      tickerBgDrawable = App.getInstance().getResources().getDrawable(defaultCardBgResId);
    } else {
      tickerBgDrawable = themeResources.getDrawable(tickerBgResId);
    }
    if (roundedRectResId == 0) {
      roundedRectDrawable = App.getInstance().getResources().getDrawable(defaultRoundedRectResId);
    } else {
      roundedRectDrawable = themeResources.getDrawable(roundedRectResId);
    }
  }

  public int getFontColor() {
    return fontColor;
  }

  public Bitmap getMaskBitmap() {
    // A null cache is decoded on demand here, with the same choice between default and theme as in
    // loadBitmaps.
    if (maskBitmap == null) {
      if (maskResId == 0) {
        maskBitmap = ImageUtils.decodeScaledResource(App.getInstance().getResources(), defaultMaskResId, Prefs.getInstance().getIconSize());
      } else {
        maskBitmap = ImageUtils.decodeScaledResource(themeResources, maskResId, Prefs.getInstance().getIconSize());
      }
    }
    return maskBitmap;
  }

  public Bitmap getMaskBgBitmap() {
    // Same lazy fallback as getMaskBitmap.
    if (maskBgBitmap == null) {
      if (maskBgResId == 0) {
        maskBgBitmap = ImageUtils.decodeScaledResource(App.getInstance().getResources(), defaultMaskBgResId, Prefs.getInstance().getIconSize());
      } else {
        maskBgBitmap = ImageUtils.decodeScaledResource(themeResources, maskBgResId, Prefs.getInstance().getIconSize());
      }
    }
    return maskBgBitmap;
  }

  public Bitmap getMaskFrameBitmap() {
    // Same lazy fallback as getMaskBitmap.
    if (maskFrameBitmap == null) {
      if (maskFrameResId == 0) {
        maskFrameBitmap = ImageUtils.decodeScaledResource(App.getInstance().getResources(), defaultMaskFrameResId, Prefs.getInstance().getIconSize());
      } else {
        maskFrameBitmap = ImageUtils.decodeScaledResource(themeResources, maskFrameResId, Prefs.getInstance().getIconSize());
      }
    }
    return maskFrameBitmap;
  }

  public int getBadgeColor() {
    return badgeColor;
  }

  public int getBadgeFontColor() {
    return badgeFontColor;
  }

  public Drawable getTickerBgDrawable() {
    return tickerBgDrawable;
  }

  public Drawable getRoundedRectDrawable() {
    return roundedRectDrawable;
  }

  public int getActionColor() {
    return actionColor;
  }

  public float getResizeFactor() {
    return resizeFactor;
  }

  public int getTipColor() {
    return tipColor;
  }

}
