/*
 * Holds the notification window's settings as fields of one shared object, keeps them in
 * SharedPreferences through PrefUtils, and keeps the app list and the blacklist in AppDbHelper's
 * database. Each setter updates its field and stores the matching key at once, while writePrefs
 * and readPrefs copy int, boolean and String fields by reflection, using each field's name as its
 * key. Edits to the lists are saved after a 30-second delay on a Timer and then written on an
 * AsyncTask; an apps save ends by sending "APPS_CHANGED" to the service. toXml and fromXml copy
 * the annotated fields and lists to and from an XML backup with Simple XML. Building the object
 * stores it as the singleton and reloads preferences, lists and theme.
 */
package robj.floating.notifications.preferences;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.PersistenceException;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.NodeException;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

import robj.floating.notifications.App;
import robj.floating.notifications.db.AppDbHelper;
import robj.floating.notifications.models.AppObject;
import robj.floating.notifications.utils.PrefUtils;
import robj.floating.notifications.utils.ServiceUtils;

import ui.extensions.Extension;

/**
 * With strict set to false, Simple XML skips elements in a backup file that match no field here
 * instead of failing the read.
 */
@Root(strict = false)
public class Prefs {
	/**
	 * Computed once, when the class loads, from the external storage directory; toXml always
	 * writes here, while fromXml reads from whatever path it is given.
	 */
	public static final String DEFAULT_BACKUP_FILE_PATH = Environment.getExternalStorageDirectory() + "/Downloads/testing.xml";
	private static Prefs singleton;

	/**
	 * Values for the tap, double-tap and swipe action fields; the defaults below use them, e.g. a
	 * left swipe starts as ACTION_CANCEL (3).
	 */
	public static final int ACTION_LAUNCH = 0, ACTION_DISMISS = 1, ACTION_PIN = 2, ACTION_CANCEL = 3;
	/**
	 * These flags are not XML elements, so backups leave them out, but writePrefs still stores
	 * them because they are non-static booleans.
	 */
	private boolean newFeaturesApp, newFeaturesSettings, serviceRunning;
	@Element
	private boolean clearFromStatusBar, closeOnOutsideTouch, hideAllOnIntent, lockscreen, lockscreenPrivacy, tickerOverStatusBar, stateChanged=true, showBadge, showTotalBadge, blacklistEnabled, blacklistRunning, dock, fade, newFeatures, persistentHalo, notOpenWindow, rememberPosition, quickReplyDetailView, quickReplyTheme, updateDivider; 
	/**
	 * Also required in backups; the initial values apply until a stored key replaces them, e.g.
	 * width stays 600 when no "width" key exists, and an iconSize of 0 makes reload ask Theme for
	 * a size.
	 */
	@Element
	private int fullscreen, nonFullscreen, fadeAlpha=50, dockShowing=50, dockTimeout, tapAction=ACTION_LAUNCH, startingX=0, startingY=100, startingGravity=51, width=600, doubleTapAction=ACTION_DISMISS, doubleTapThreshold=200, iconSize, iconGap=10, leftSwipeAction=ACTION_CANCEL, rightSwipeAction=ACTION_DISMISS, minHeight=150, maxHeight=300, tickerTimeout=2000, tickerFontSize=14, tickerMaxLines=3, textSize=14, maxLines=7, badgePosition, orientation=0; 
	/**
	 * Marked not required, so a backup may omit the theme and icon pack strings and still be read.
	 */
	@Element(required = false)
	private String iconPack="", themePackage="light", themePrefix="", themeLabel="";
	/**
	 * Each timer is created on the first delayed save and reused after that; a Timer runs its
	 * tasks on its own background thread.
	 */
	private Timer saveAppsTimer;
	/**
	 * Stays non-null from the moment an apps save is scheduled until that save's background write
	 * finishes; saveAppsToDBIfNeeded relies on this to see whether a save is pending.
	 */
	TimerTask saveAppsTimerTask;
	/**
	 * Holds the latest scheduled blacklist save so that the next change can cancel it.
	 */
	private TimerTask saveBlacklistTimerTask;
	private Timer saveBlacklistTimer;
	
	/**
	 * apps holds AppObject entries, which lookups find through equals with a probe AppObject or
	 * Extension; blacklist holds the item strings. setApps and clearAll replace these lists
	 * outright, so a list obtained earlier from getApps may no longer be the one that is saved.
	 */
	@ElementList
	ArrayList apps=new ArrayList(), blacklist=new ArrayList();

	/**
	 * A required element like the others, so it is written to backups and stored by writePrefs.
	 */
	@Element
	private boolean appListTutorialShown=false;
	
	public Prefs() {
		// Assigned before reload() so that any getInstance() call made during reload returns this
		// object rather than building a second one.
		singleton = this;
		reload();
	}
	
	/**
	 * Used only by fromXml: empties the database tables and gives both fields fresh lists before a
	 * backup fills them.
	 */
	private void clearAll() {
		AppDbHelper.getInstance().deleteApps();
		AppDbHelper.getInstance().deleteBlacklist();
		apps = new ArrayList();
		blacklist = new ArrayList();
	}
	
	/**
	 * Creates the object lazily on first use; the constructor does the assignment itself, so the
	 * one here only repeats it.
	 */
	public static Prefs getInstance() {
		if (singleton==null) singleton = new Prefs();
		return singleton;
	}
	
	/**
	 * release is kept only in preferences and has no field, so neither writePrefs nor the XML
	 * backup includes it.
	 */
	public static int getRelease() {
		return PrefUtils.getIntPref("release");
	}

	public static boolean isRatingLeft() {
		return PrefUtils.getBooleanPref("ratingLeft");
	}
	
	/**
	 * Debounces blacklist saves: each call cancels the pending task and schedules a new one 30 s
	 * out, so three items added 10 s apart are written once, 30 s after the third. A cancelled
	 * TimerTask cannot be scheduled again, which is why a new one is built each time.
	 */
	private void saveBlacklistToDBWithDelay() {
		if (saveBlacklistTimerTask!=null) saveBlacklistTimerTask.cancel();
		saveBlacklistTimerTask = new TimerTask() {
			public void run() {
				saveBlacklistToDB();
		    }
		};
		if (saveBlacklistTimer==null) saveBlacklistTimer = new Timer();
		saveBlacklistTimer.schedule(saveBlacklistTimerTask, 30000);
	}
	
	public static void setRelease(int release) {
		PrefUtils.setIntPref("release", release);
	}
	
	/*
	*
	* Writes our preferences. Currently throws an RuntimeException if called from the UI thread.
	*/
	final void writePrefs() throws IllegalAccessException {
		// commit() below writes to disk before returning, so this guard keeps that write off the
		// main thread; savePrefs calls this method from an AsyncTask to meet it.
		if (Looper.myLooper() == Looper.getMainLooper()) throw new RuntimeException("Don't write preferences on the main thread!!!");
		SharedPreferences.Editor editor = PrefUtils.getPreferences().edit();

		for (Field f : getClass().getDeclaredFields()) {
			// Skips constants and the static singleton, so only instance settings are written.
			if (Modifier.isFinal(f.getModifiers()) || Modifier.isStatic(f.getModifiers())) continue;
			if (f.getType()==int.class) {
				// f.get returns the primitive boxed; the cast unboxes it for putInt.
				editor.putInt(f.getName(), (Integer) f.get(this));
			} else if (f.getType()==boolean.class) {
				editor.putBoolean(f.getName(), (Boolean) f.get(this));
			} else if (f.getType()==String.class) {
				editor.putString(f.getName(), (String) f.get(this));
			}
		}
		// commit returns false when the write fails; nothing is logged then and no exception is
		// raised.
		if (editor.commit()) Log.i("Prefs", "Saved");
	}

	/**
	 * No duplicate check is made; hasApp can be used first. The save is delayed, so the database
	 * catches up up to 30 s later unless saveAppsToDBIfNeeded flushes it.
	 */
	public void addApp(AppObject app) {
		apps.add(app);
		saveAppsToDBWithDelay();
	}

	public void addBlacklistItem(String item) {
		blacklist.add(item);
		saveBlacklistToDBWithDelay();
	}

	public void fromXml(String location) throws Exception {
		// Validating, reading and saveAll all touch files or the database, so the call must come
		// from a worker thread.
		if (Looper.myLooper() == Looper.getMainLooper()) throw new RuntimeException("Don't write an xml file on the main thread!!!");
		long start = System.currentTimeMillis();
		Serializer serializer = new Persister();
		File xmlFile = new File(location);
		// A missing file, or one that can't be read or doesn't fit this class's elements, throws
		// here, before clearAll(), so the stored apps and blacklist stay untouched.
		if (!xmlFile.exists()) throw new Resources.NotFoundException();
		serializer.validate(getClass(), xmlFile);
		// Apps and blacklist, stored and in memory, are emptied before the file is applied to this
		// object, whose lists the read fills; saveAll() then writes the result back.
		clearAll();
		// Overwrites the annotated fields of this object in place and fills the lists that
		// clearAll just emptied.
		serializer.read(this, xmlFile);
		Log.i("toXML", "Read time: " + (System.currentTimeMillis() - start)+"ms");
	// Stores the restored fields as preferences and the lists in the database, so a later reload
	// sees the backup's values.
	saveAll();
	}

	/**
	 * An index outside 0 to size-1 throws IndexOutOfBoundsException.
	 */
	public AppObject getApp(int index) {
		return (AppObject) apps.get(index);
	}

	/**
	 * Finds the entry through AppObject equality with a probe built from the package name; when
	 * nothing matches, indexOf gives -1 and get throws, so callers check hasApp first.
	 */
	public AppObject getApp(String packageName) {
		AppObject anApp = new AppObject(packageName);
		int index = apps.indexOf(anApp);
		return (AppObject) apps.get(index);
	}

	public ArrayList getApps() {
		return apps;
	}

	public int getBadgePosition() {
		return badgePosition;
	}

	public ArrayList getBlacklist() {
		return blacklist;
	}

	public boolean getBlacklistEnabled() {
		return blacklistEnabled;
	}

    public boolean getBlacklistRunning() {
        return blacklistRunning;
    }

	public boolean getClearFromStatusbar() {
		return clearFromStatusBar;
	}

	public boolean getCloseOnOutsideTouch() {
		return closeOnOutsideTouch;
	}

	public boolean getDock() {
		return dock;
	}

	public int getDockShowing() {
		return dockShowing;
	}

	public int getDockTimeout() {
		return dockTimeout;
	}

	public int getDoubleTapAction() {
		return doubleTapAction;
	}

	public int getDoubleTapThreshold() {
		return doubleTapThreshold;
	}

	/**
	 * Looks through apps with an Extension probe, so the match depends on how the stored entries'
	 * equals treats an Extension; with no match, get(-1) throws, so check hasExtension first.
	 */
	public AppObject getExtension(String packageName, int extensionId) {
		Extension anExt=new Extension(packageName, extensionId);
		int index = apps.indexOf(anExt);
		return (AppObject) apps.get(index);
	}

	public boolean getFade() {
		return fade;
	}

	public int getFadeAlpha() {
		return fadeAlpha;
	}

	/**
	 * Returns the same textSize field as getTextSize.
	 */
	public int getFontSize() {
		return textSize;
	}

	public int getFullscreen() {
		return fullscreen;
	}

	public boolean getHideAllOnIntent() {
		return hideAllOnIntent;
	}

	public int getIconGap() {
		return iconGap;
	}

	public String getIconPack() {
		return iconPack;
	}

	/**
	 * Adds the gap to the icon size, e.g. a size of 48 and a gap of 10 give 58.
	 */
	public int getIconPlus() {
		return iconSize+iconGap;
	}

	public int getIconSize() {
		return iconSize;
	}

	public int getLeftSwipeAction() {
		return leftSwipeAction;
	}

	public boolean getLockscreen() {
		return lockscreen;
	}

	public boolean getLockscreenPrivacy() {
		return lockscreenPrivacy;
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	public int getMaxLines() {
		return maxLines;
	}

	/**
	 * Returns the single width field, as getMinWidth does, so minimum and maximum width are always
	 * equal.
	 */
	public int getMaxWidth() {
		return width;
	}

	public int getMinHeight() {
		return minHeight;
	}

	public int getMinWidth() {
		return width;
	}

	public boolean getNewFeatures() {
		return newFeatures;
	}

	public int getNonFullscreen() {
		return nonFullscreen;
	}

	public boolean getNotOpenWindow() {
		return notOpenWindow;
	}

	public int getOrientation() {
		return orientation;
	}

	public boolean getPersistantHalo() {
		return persistentHalo;
	}

	public boolean getQuickReplyDetailView() {
		return quickReplyDetailView;
	}

	public boolean getQuickReplyTheme() {
		return quickReplyTheme;
	}

	public boolean getRememberPosition() {
		return rememberPosition;
	}

	public int getRightSwipeAction() {
		return rightSwipeAction;
	}

	public boolean getShowBadge() {
		return showBadge;
	}

	public boolean getShowTotalBadge() {
		return showTotalBadge;
	}

	public int getStartingGravity() {
		return startingGravity;
	}

	public int getStartingX() {
		return startingX;
	}

	public int getStartingY() {
		return startingY;
	}

	public boolean getStateChanged() {
		return stateChanged;
	}

	public int getTapAction() {
		return tapAction;
	}

	public int getTextSize() {
		return textSize;
	}

	public String getThemeLabel() {
		return themeLabel;
	}

	public String getThemePackage() {
		return themePackage;
	}

	/**
	 * If themePrefix was set to null, for example through setTheme, callers get an empty string
	 * instead.
	 */
	public String getThemePrefix() {
		return themePrefix!=null?themePrefix:"";
	}

	public int getTickerFontSize() {
		return tickerFontSize;
	}

	public int getTickerMaxLines() {
		return tickerMaxLines;
	}

	public boolean getTickerOverStatusbar() {
		return tickerOverStatusBar;
	}

	public int getTickerTimeout() {
		return tickerTimeout;
	}

    public boolean getUpdateDivider() {
        return updateDivider;
    }

	/**
	 * True when any entry equals a fresh AppObject built from the package name.
	 */
	public boolean hasApp(String pkgName) {
		AppObject anApp = new AppObject(pkgName);

		int index = apps.indexOf(anApp);

		return index >=0;
	}

	/**
	 * Uses the same Extension equality match as getExtension and isPinned.
	 */
	public boolean hasExtension(String packageName, int extensionId) {
		Extension anExt=new Extension(packageName, extensionId);
		int index = apps.indexOf(anExt);
		return index >=0;
	}

	public boolean isAppListTutorialShown() {
		return appListTutorialShown;
	}


	/**
	 * Returns the matching entry's pinned flag, and false when there is no entry or it is null.
	 */
	public boolean isPinned(String packageName, int extensionId) {
		Extension anExt=new Extension(packageName, extensionId);
		int index = apps.indexOf(anExt);

		boolean isPinned;

		if (index>=0){

			AppObject app = (AppObject) apps.get(index);

			if (app != null) isPinned = app.pinned;
			else isPinned = false;
		}
		else isPinned = false;

		return isPinned;

	}

	/**
	 * A field of type int, boolean or String whose name is a stored key gets the stored value,
	 * read with getInt, getBoolean or getString according to its type. Fields without a stored key
	 * keep their current value, which on first launch is the initializer.
	 */
	public void readPrefs() throws IllegalAccessException {
		long start = System.currentTimeMillis();
		SharedPreferences prefs = PrefUtils.getPreferences();
		for (Field f : getClass().getDeclaredFields()) {
			if (!Modifier.isFinal(f.getModifiers()) && !Modifier.isStatic(f.getModifiers()) && f.getType() == int.class) {
				if (prefs.contains(f.getName())) f.setInt(this, prefs.getInt(f.getName(), 0));
			}
			if (f.getType() == boolean.class) {
				if (prefs.contains(f.getName())) f.set(this, prefs.getBoolean(f.getName(), false));
			}
			if (f.getType() == String.class) {
				if (prefs.contains(f.getName())) f.set(this, prefs.getString(f.getName(), null));
			}
		}
		Log.i("Prefs", "Loaded " + (System.currentTimeMillis()-start) + " ms");
	}

	public void reload() {
		// An exception at any step is printed and skips the steps after it, e.g. a readPrefs
		// failure leaves the lists and theme unloaded.
		try {
			readPrefs();
			apps = AppDbHelper.getInstance().loadApps();
			blacklist = AppDbHelper.getInstance().loadBlacklist();
			// An iconSize of 0 means no size has been stored yet, so Theme supplies one. This comes
			// first: loading the theme scales its bitmaps to the icon size.
			if (iconSize == 0) Theme.initIconSize();
			// Stores the three theme strings back into preferences and loads the theme on the
			// calling thread.
			setTheme(themePackage, themePrefix, themeLabel);
		} catch (Exception e) {e.printStackTrace();}
	}

	/**
	 * Refreshes only the dock and fade fields from stored preferences, leaving all other fields as
	 * they are.
	 */
	public void reloadAnimPrefs() {
		dockShowing = PrefUtils.getIntPref("dockShowing");
		fadeAlpha = PrefUtils.getIntPref("fadeAlpha");
		fade = PrefUtils.getBooleanPref("fade");
		dock = PrefUtils.getBooleanPref("dock");
		dockTimeout = PrefUtils.getIntPref("dockTimeout");
	}

	/**
	 * Drops unsaved list edits in memory; a pending delayed save still runs, and because it reads
	 * the fields when it runs, it writes these reloaded lists.
	 */
	public void reloadApps() {
		apps = AppDbHelper.getInstance().loadApps();
		blacklist = AppDbHelper.getInstance().loadBlacklist();
	}

	public void reloadLockscreen() {
		lockscreen = PrefUtils.getBooleanPref("lockscreen");
		lockscreenPrivacy = PrefUtils.getBooleanPref("lockscreenPrivacy");
	}

	public void reloadOrientation() {
		orientation = PrefUtils.getIntPref("orientation");
	}

	/**
	 * Reads the reflected fields only; lists and theme stay as they are.
	 */
	public void reloadSettingPrefs() {
		try {
			readPrefs();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * iconSize is read before the theme, so an unset size of 0 is resolved by Theme before
	 * setTheme stores the strings again and loads the theme.
	 */
	public void reloadTheme() {
		try {
			iconSize = PrefUtils.getIntPref("iconSize");
			themePackage = PrefUtils.getStringPref("themePackage");
			themePrefix = PrefUtils.getStringPref("themePrefix");
			themeLabel = PrefUtils.getStringPref("themeLabel");
			if (iconSize == 0) Theme.initIconSize();
			setTheme(themePackage, themePrefix, themeLabel);
		}  catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void reloadTickerPrefs() {
		tickerOverStatusBar = PrefUtils.getBooleanPref("tickerOverStatusBar");
	}

	/**
	 * Runs the full reload: fields, both lists and the theme.
	 */
	public void reloadUiPrefs() {
		reload();
	}

	/**
	 * ArrayList.remove drops the first entry equal to app; if none matches, the list stays as it
	 * is but a save is still scheduled.
	 */
	public void removeApp(AppObject app) {
		apps.remove(app);
		saveAppsToDBWithDelay();
	}

	/**
	 * Removes the first equal string; an absent item changes nothing but still restarts the
	 * 30-second blacklist delay.
	 */
	public void removeBlacklistItem(String item) {
		blacklist.remove(item);
		saveBlacklistToDBWithDelay();
	}
	
	/**
	 * Must run off the main thread: there writePrefs throws, the exception is printed, and neither
	 * list is saved.
	 */
	public void saveAll() {
		try {
			writePrefs();
			AppDbHelper.getInstance().saveApps(apps);
			AppDbHelper.getInstance().saveBlacklist(blacklist);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void saveAppsToDB() {
		// Takes the task that is current when the save starts, so the background step can tell
		// whether a newer save was scheduled in the meantime.
		final TimerTask saving = saveAppsTimerTask;
		// The database writes run in doInBackground; onPostExecute runs on the main thread once
		// both have finished.
		new AsyncTask() {
			protected Object doInBackground(Object[] params) {
				AppDbHelper.getInstance().saveApps(apps);
				// APPS_CHANGED makes the service reload the blacklist too, so its pending change
				// is stored first.
				AppDbHelper.getInstance().saveBlacklist(blacklist);
				// A change made meanwhile has scheduled a new save, whose marker stays.
				if (saveAppsTimerTask == saving) saveAppsTimerTask = null;
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				// The service is told only after the lists are written, so it reloads the saved
				// data.
				ServiceUtils.startServiceWithAction(App.getInstance(), "APPS_CHANGED");
			}

		}.execute();
	}

	/**
	 * Flushes a pending apps save now and returns true, e.g. when called 5 s after addApp; with
	 * nothing scheduled it returns false. The marker stays set until the background write ends, so
	 * a second call before then starts another save.
	 */
	public boolean saveAppsToDBIfNeeded() {
		boolean needsSaving;
		if (saveAppsTimerTask==null) {
			needsSaving = false;
		} else {
			saveAppsTimerTask.cancel();
			saveAppsToDB();
			needsSaving = true;
		}
		return needsSaving;
	}

	/**
	 * Same debounce as the blacklist: each change restarts the 30-second wait, and the task then
	 * calls saveAppsToDB from the timer thread.
	 */
	public void saveAppsToDBWithDelay() {
		if (saveAppsTimerTask!=null) saveAppsTimerTask.cancel();
		saveAppsTimerTask = new TimerTask() {
			public void run() {
				saveAppsToDB();
		    }
		};
		if (saveAppsTimer==null) saveAppsTimer = new Timer();
		saveAppsTimer.schedule(saveAppsTimerTask, 30000);
	}

	/**
	 * Writes only the blacklist and starts no service action.
	 */
	public void saveBlacklistToDB() {
		new AsyncTask() {
			protected Object doInBackground(Object[] params) {
				AppDbHelper.getInstance().saveBlacklist(blacklist);
				return null;
			}
		}.execute();
	}

	/**
	 * Runs writePrefs on the AsyncTask's background thread so that its main-thread check passes;
	 * failures are printed and dropped.
	 */
	public void savePrefs() {
		new AsyncTask() {
			protected Object doInBackground(Object[] params) {
				try {
					writePrefs();
				} catch (Exception e) {e.printStackTrace();}
				return null;
			}
		}.execute();
	}
	
	public void setAppListTutorialShown(boolean shown) {
		appListTutorialShown = shown;
		PrefUtils.setBooleanPref("appListTutorialShown", shown);
	}

	public void setApps(ArrayList newApps) {
		apps = newApps;
		saveAppsToDBWithDelay();
	}

	public void setBadgePosition(int badgePosition) {
		this.badgePosition = badgePosition;
		PrefUtils.setIntPref("badgePosition", badgePosition);
	}

	/**
	 * Changes only the blacklistEnabled flag; the blacklist items are not touched.
	 */
	public void setBlacklist(boolean enableBlacklist) {
		blacklistEnabled = enableBlacklist;
		PrefUtils.setBooleanPref("blacklistEnabled", blacklistEnabled);
	}
	
	public void setBlacklistRunning(boolean running) {
		blacklistRunning = running;
		PrefUtils.setBooleanPref("blacklistRunning", blacklistRunning);
	}

	public void setClearFromStatusbar(boolean clearFromStatusbar) {
		this.clearFromStatusBar = clearFromStatusbar;
		PrefUtils.setBooleanPref("clearFromStatusBar", clearFromStatusbar);
	}

	public void setCloseOnOutsideTouch(boolean outsideTap) {
		this.closeOnOutsideTouch = outsideTap;
		PrefUtils.setBooleanPref("closeOnOutsideTouch", outsideTap);
	}

	public void setDock(boolean dock) {
		this.dock = dock;
		PrefUtils.setBooleanPref("dock", dock);
	}

	public void setDockShowing(int showingPercent) {
		this.dockShowing = showingPercent;
		PrefUtils.setIntPref("dockShowing", showingPercent);
	}

	public void setDockTimeout(int dockTimeout) {
		this.dockTimeout = dockTimeout;
		PrefUtils.setIntPref("dockTimeout", dockTimeout);
	}

	public void setDoubleTapAction(int action) {
		this.doubleTapAction = action;
		PrefUtils.setIntPref("doubleTapAction", action);
	}

	public void setDoubleTapThreshold(int doubleTapThreshold) {
		this.doubleTapThreshold = doubleTapThreshold;
		PrefUtils.setIntPref("doubleTapThreshold", doubleTapThreshold);
	}

	public void setFade(boolean fade) {
		this.fade = fade;
		PrefUtils.setBooleanPref("fade", fade);
	}

	public void setFadeAlpha(int fadeAlpha) {
		this.fadeAlpha = fadeAlpha;
		PrefUtils.setIntPref("fadeAlpha", fadeAlpha);
	}

	/**
	 * Writes the same field and key as setTextSize.
	 */
	public void setFontSize(int fontSize) {
		this.textSize = fontSize;
		PrefUtils.setIntPref("textSize", textSize);
	}

	public void setFullscreen(int fullscreen) {
		this.fullscreen = fullscreen;
		PrefUtils.setIntPref("fullscreen", fullscreen);
	}

	public void setHideAllOnIntent(boolean value) {
		hideAllOnIntent = value;
		PrefUtils.setBooleanPref("hideAllOnIntent", hideAllOnIntent);
	}

	public void setIconGap(int iconGap) {
		this.iconGap = iconGap;
		PrefUtils.setIntPref("iconGap", iconGap);
	}

	public void setIconPack(String iconPack) {
		this.iconPack = iconPack;
		PrefUtils.setStringPref("iconPack", iconPack);
	}

	public void setIconSize(int iconSize) {
		this.iconSize = iconSize;
		PrefUtils.setIntPref("iconSize", iconSize);
	}

	public void setLeftSwipeAction(int action) {
		this.leftSwipeAction = action;
		PrefUtils.setIntPref("leftSwipeAction", action);
	}

	public void setLockscreen(boolean on) {
		this.lockscreen = on;
		PrefUtils.setBooleanPref("lockscreen", lockscreen);
	}

	public void setLockscreenPrivacy(boolean on) {
		this.lockscreenPrivacy = on;
		PrefUtils.setBooleanPref("lockscreenPrivacy", lockscreenPrivacy);
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
		PrefUtils.setIntPref("maxHeight", maxHeight);
	}

	public void setMaxLines(int setting) {
		maxLines = setting;
		PrefUtils.setIntPref("maxLines", maxLines);
	}

	/**
	 * Stores the value under "width", so getMinWidth changes along with getMaxWidth.
	 */
	public void setMaxWidth(int maxWidth) {
		this.width = maxWidth;
		PrefUtils.setIntPref("width", width);
	}

	public void setMinHeight(int minHeight) {
		this.minHeight = minHeight;
		PrefUtils.setIntPref("minHeight", minHeight);
	}

	public void setNewFeatures(boolean newFeatures) {
		this.newFeatures = newFeatures;
		PrefUtils.setBooleanPref("newFeatures", newFeatures);
	}

	/**
	 * The field is not an XML element, so backups leave it out, but the preference and writePrefs
	 * keep it.
	 */
	public void setNewFeaturesApp(boolean newFeatures) {
		this.newFeaturesApp = newFeatures;
		PrefUtils.setBooleanPref("newFeaturesApp", newFeatures);
	}

	public void setNewFeaturesSettings(boolean newFeatures) {
		this.newFeaturesSettings = newFeatures;
		PrefUtils.setBooleanPref("newFeaturesSettings", newFeatures);
	}

	public void setNonFullscreen(int nonFullscreen) {
		this.nonFullscreen = nonFullscreen;
		PrefUtils.setIntPref("nonFullscreen", nonFullscreen);
	}

	public void setNotOpenWindow(boolean notOpenWindow) {
		this.notOpenWindow = notOpenWindow;
		PrefUtils.setBooleanPref("notOpenWindow", notOpenWindow);
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
		PrefUtils.setIntPref("orientation", orientation);
	}

	public void setPersistentHalo(boolean persistent) {
		this.persistentHalo = persistent;
		PrefUtils.setBooleanPref("persistentHalo", persistent);
	}

	public void setQuickReplyDetailView(boolean detailView) {
		quickReplyDetailView = detailView;
		PrefUtils.setBooleanPref("quickReplyDetailView", quickReplyDetailView);
	}

	public void setQuickReplyTheme(boolean theme) {
		quickReplyTheme = theme;
		PrefUtils.setBooleanPref("quickReplyTheme", quickReplyTheme);
	}
	
	/**
	 * Has no field; the flag exists only in preferences and is read back by the static
	 * isRatingLeft.
	 */
	public void setRatingLeft(boolean ratingLeft) {
		PrefUtils.setBooleanPref("ratingLeft", ratingLeft);
	}

	public void setRememberPosition(boolean rememberPosition) {
		this.rememberPosition = rememberPosition;
		PrefUtils.setBooleanPref("rememberPosition", rememberPosition);
	}

	public void setRightSwipeAction(int action) {
		this.rightSwipeAction = action;
		PrefUtils.setIntPref("rightSwipeAction", action);
	}

	public void setShowBadge(boolean setting) {
		showBadge = setting;
		PrefUtils.setBooleanPref("showBadge", showBadge);
	}

	public void setShowTotalBadge(boolean showTotal) {
		showTotalBadge = showTotal;
		PrefUtils.setBooleanPref("showTotalBadge", showTotalBadge);
	}

	public void setStartingGravity(int gravity) {
		this.startingGravity = gravity;
		PrefUtils.setIntPref("startingGravity", gravity);
	}
	
	public void setStartingX(int startingX) {
		this.startingX = startingX;
		PrefUtils.setIntPref("startingX", startingX);
	}

	public void setStartingY(int startingY) {
		this.startingY = startingY;
		PrefUtils.setIntPref("startingY", startingY);
	}

	public void setStateChanged(boolean stateChanged) {
		this.stateChanged = stateChanged;
		PrefUtils.setBooleanPref("stateChanged", stateChanged);
	}
	
	public void setTapAction(int action) {
		this.tapAction = action;
		PrefUtils.setIntPref("tapAction", action);
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
		PrefUtils.setIntPref("textSize", textSize);
	}

	/**
	 * Fields and stored keys are set before loadTheme runs, and this happens on every call,
	 * including the one made from reload() in the constructor.
	 */
	public void setTheme(String themePackage, String themePrefix, String themeLabel) {
		this.themePackage = themePackage;
		this.themePrefix = themePrefix;
		this.themeLabel = themeLabel;
		PrefUtils.setStringPref("themePackage", themePackage);
		PrefUtils.setStringPref("themePrefix", themePrefix);
		PrefUtils.setStringPref("themeLabel", themeLabel);
		Theme.getInstance().loadTheme();
	}

	public void setTickerFontSize(int fontSize) {
		this.tickerFontSize = fontSize;
		PrefUtils.setIntPref("tickerFontSize", fontSize);
	}

	public void setTickerMaxLines(int maxLines) {
		this.tickerMaxLines = maxLines;
		PrefUtils.setIntPref("tickerMaxLines", maxLines);
	}
	

	public void setTickerOverStatusbar(boolean ticker) {
		this.tickerOverStatusBar = ticker;
		PrefUtils.setBooleanPref("tickerOverStatusBar", ticker);
	}

	public void setTickerTimeout(int tickerTimeout) {
		// Non-positive timeouts become 2000 ms, in the field and in the stored preference.
		this.tickerTimeout = tickerTimeout > 0 ? tickerTimeout : 2000;
		PrefUtils.setIntPref("tickerTimeout", this.tickerTimeout);
	}

	public void setUpdateDivider(boolean updateDivider) {
        this.updateDivider = updateDivider;
        PrefUtils.setBooleanPref("updateDivider", updateDivider);
    }

	public void toXml() throws Exception {
		// The serializer writes a file, so this guard keeps the call off the main thread.
		if (Looper.myLooper() == Looper.getMainLooper()) throw new RuntimeException("Don't write an xml file on the main thread!!!");
		long start = System.currentTimeMillis();
		Serializer serializer = new Persister();
		File xmlFile = new File(DEFAULT_BACKUP_FILE_PATH);
		// mkdir creates only the last missing directory, and its result is ignored.
		xmlFile.getParentFile().mkdir();
		// Writes when the file already exists or was just created, replacing any earlier backup;
		// only the annotated fields and lists are written, and an IOException from createNewFile
		// or the write goes to the caller.
		if(xmlFile.exists() || xmlFile.createNewFile()) serializer.write(this, xmlFile);
		Log.i("toXML", "Write time: " + (System.currentTimeMillis() - start)+"ms");
	}
}
