/*
 * Pulls a notification's title, text, big text, icon and actions for the chathead views. Each text
 * field has an extras reader and a content view reader: the view readers first try the platform
 * template's id and only walk the tree when the template lacks that view, the walk taking visible
 * texts in layout order with the first as title and the rest as body. Icons come from the large
 * icon extra or the largest image in the view. inflateContentView must have produced the tree
 * before any view reader runs.
 */
package robj.floating.notifications.utils;

import android.app.Notification;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.ArrayList;

import robj.floating.notifications.App;
import robj.floating.notifications.models.Action;
import robj.floating.notifications.preferences.Prefs;

/**
 * Reads title, text, icon and actions out of a notification, either from its extras or from its
 * inflated content view. Only inflateContentView touches the UI; the readers run on a background
 * thread and only read the view tree they are given.
 */
public class NotificationUtils {

	/**
	 * The platform templates' text ids are internal, so they are looked up by name. 0 means the
	 * id does not exist on this platform and the tree walk is used instead.
	 */
	private static final int TEXT_ID = Resources.getSystem().getIdentifier("text", "id", "android");
	/**
	 * Both lookups run once, when the class loads, against the system resources.
	 */
	private static final int BIG_TEXT_ID = Resources.getSystem().getIdentifier("big_text", "id", "android");

	/**
	 * Must run on the UI thread. The small content view is preferred, the big one is used when it
	 * is the only one. The view is wrapped in a FrameLayout so a content view that is a single
	 * TextView still gives a ViewGroup. Returns null when there is nothing to inflate or applying
	 * fails, for example because the notification's package is gone.
	 */
	@SuppressWarnings("deprecation")
	public static ViewGroup inflateContentView(Notification notification) {
		if (notification == null)
			return null;
		RemoteViews remoteViews = notification.contentView != null ? notification.contentView : notification.bigContentView;
		if (remoteViews == null)
			return null;

		try {
			Context context = App.getInstance();
			// The FrameLayout is passed to apply as the parent so the inflated view gets fitting
			// layout params; apply does not attach it, hence addView.
			FrameLayout root = new FrameLayout(context);
			// apply inflates the layout and replays the notification's view actions, loading
			// resources from the sending package.
			root.addView(remoteViews.apply(context, root));
			return root;
		} catch (Exception e) {
			Log.e("NotificationUtils", "Could not inflate content view: " + e);
			return null;
		}
	}

	/**
	 * The largest image drawable in the tree, drawn at the icon size. Returns null when there is
	 * none, so the caller falls back to the app icon. packageName is not needed here: apply()
	 * already resolved the drawables from the notification's own package.
	 */
	public static Bitmap getIconFromView(ViewGroup contentView, String packageName) {
		// A null contentView also gives null here, as findLargestDrawable returns largest
		// unchanged for a null group.
		Drawable largest = findLargestDrawable(contentView, null);
		if (largest == null)
			return null;
		// A copy is drawn, so the bounds of the view's own drawable are left alone.
		Drawable.ConstantState state = largest.getConstantState();
		return ImageUtils.drawableToBitmap(state != null ? state.newDrawable() : largest, Prefs.getInstance().getIconSize());
	}

	/**
	 * The platform title view when the template has one (null when it is empty), otherwise the
	 * first text in the tree.
	 */
	public static String getTitleFromView(ViewGroup contentView) {
		if (contentView == null)
			return null;
		String title = getTextById(contentView, android.R.id.title);
		// If the template has a title view but it is hidden or empty the result stays null, so
		// body text is never taken as the title.
		if (title == null && !hasView(contentView, android.R.id.title)) {
			ArrayList texts = collectTexts(contentView, new ArrayList());
			// With texts ["Bob", "Hi"] the title is "Bob"; with no texts it is null.
			title = texts.isEmpty() ? null : (String) texts.get(0);
		}
		return title;
	}

	/**
	 * The platform text view when the template has one, otherwise the second text in the tree.
	 * "" when there is none, as Chathead appends the text to what it already shows.
	 */
	public static String getTextFromView(ViewGroup contentView) {
		if (contentView == null)
			return "";
		String text = getTextById(contentView, TEXT_ID);
		if (text == null && !hasView(contentView, TEXT_ID)) {
			ArrayList texts = collectTexts(contentView, new ArrayList());
			// Texts ["Bob"] give "", and ["Bob", "Hi", "3m"] give "Hi".
			text = texts.size() < 2 ? "" : (String) texts.get(1);
		}
		// Covers a template text view that is present but hidden or empty.
		return text == null ? "" : text;
	}

	/**
	 * The platform big text view when the template has one, null for another platform template
	 * (its other texts are the header's), otherwise every text after the first joined by newlines.
	 * For example title "Bob", then "Hi" and "Bye" gives "Hi\nBye".
	 */
	public static String getBigTextFromView(ViewGroup contentView) {
		if (contentView == null)
			return null;
		String bigText = getTextById(contentView, BIG_TEXT_ID);
		// A template with either platform text view skips the walk.
		if (bigText == null && !hasView(contentView, BIG_TEXT_ID) && !hasView(contentView, TEXT_ID)) {
			ArrayList texts = collectTexts(contentView, new ArrayList());
			// A single text gives null, since the walk's first text is left out.
			bigText = texts.size() < 2 ? null : TextUtils.join("\n", texts.subList(1, texts.size()));
		}
		return bigText;
	}

	/**
	 * The large icon may be a Bitmap, or from Marshmallow on an Icon, which is loaded through the
	 * notification's package so resource icons without a package resolve there. Returns null when
	 * there is no large icon or it cannot be loaded.
	 */
	public static Bitmap getIconFromExtras(Bundle extras, String packageName) {
		if (extras == null)
			return null;
		Object largeIcon = extras.get(Notification.EXTRA_LARGE_ICON);
		// A Bitmap needs no loading and is only scaled.
		if (largeIcon instanceof Bitmap)
			return ImageUtils.scaleToIconSize((Bitmap) largeIcon);

		// The version check comes first, so the Icon class is never touched on platforms that lack
		// it.
		if (AppUtils.isMarshmallowOrLater() && largeIcon instanceof android.graphics.drawable.Icon) {
			try {
				// createPackageContext throws when the package is not installed; that and any load
				// failure end in null.
				Context packageContext = App.getInstance().createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
				Drawable drawable = ((android.graphics.drawable.Icon) largeIcon).loadDrawable(packageContext);
				if (drawable != null)
					return ImageUtils.drawableToBitmap(drawable, Prefs.getInstance().getIconSize());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static String getTitleFromExtras(Bundle extras) {
		// toString drops any text styling.
		return extras == null ? null : toString(extras.getCharSequence(Notification.EXTRA_TITLE));
	}

	/**
	 * "" when there is no text, like getTextFromView.
	 */
	public static String getTextFromExtras(Bundle extras) {
		return extras == null || extras.getCharSequence(Notification.EXTRA_TEXT) == null ? "" : extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/**
	 * Big text style first, then inbox style lines joined by newlines, then the content view.
	 */
	public static String getBigTextFromExtras(Bundle extras, ViewGroup contentView) {
		if (extras != null) {
			// An empty big text falls through to the inbox lines.
			String bigText = toString(extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
			if (!TextUtils.isEmpty(bigText))
				return bigText;

			CharSequence[] lines = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
			// Inbox lines ["a", "b"] give "a\nb".
			if (lines != null && lines.length > 0)
				return TextUtils.join("\n", lines);
		}
		// A null contentView makes this null too.
		return getBigTextFromView(contentView);
	}

	/**
	 * Adds one Action per notification action, in order. Actions that take remote input become
	 * reply actions. An action without a title is skipped, as Action reads its title.
	 */
	public static void extractActions(Notification notification, String packageName, ArrayList actions) {
		int count = NotificationCompat.getActionCount(notification);
		for (int i = 0; i < count; i++) {
			NotificationCompat.Action action = NotificationCompat.getAction(notification, i);
			if (action == null || action.title == null)
				continue;
			// Any remote input at all makes it a reply action, whether or not it allows free text;
			// QuickReplyHandler later fills only the free-form ones.
			boolean reply = action.getRemoteInputs() != null && action.getRemoteInputs().length > 0;
			actions.add(new Action(action, packageName, reply));
		}
	}

	private static String toString(CharSequence text) {
		return text == null ? null : text.toString();
	}

	/**
	 * Returns null when the id is missing, the view is hidden or its text is empty.
	 */
	private static String getTextById(ViewGroup contentView, int id) {
		// id 0 means the name lookup found nothing on this platform.
		if (id == 0)
			return null;
		View view = contentView.findViewById(id);
		// Hidden or empty counts as absent, but hasView still reports the view, which stops the
		// callers' fallback.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(((TextView) view).getText()))
			return ((TextView) view).getText().toString();
		return null;
	}

	/**
	 * Whether the template has the view at all, shown or not.
	 */
	private static boolean hasView(ViewGroup contentView, int id) {
		return id != 0 && contentView.findViewById(id) != null;
	}

	/**
	 * Visible, non-empty texts in layout order. Buttons (action buttons of big views) and
	 * chronometers are not notification content and are skipped.
	 */
	private static ArrayList collectTexts(ViewGroup group, ArrayList texts) {
		// Depth first, children in index order; a hidden group is skipped with everything inside
		// it.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child.getVisibility() != View.VISIBLE)
				continue;
			if (child instanceof ViewGroup) {
				collectTexts((ViewGroup) child, texts);
			} else if (child instanceof TextView && !(child instanceof Button) && !(child instanceof Chronometer)
					&& !TextUtils.isEmpty(((TextView) child).getText())) {
				// Button and Chronometer both extend TextView, which is why the check above
				// excludes them by type.
				texts.add(((TextView) child).getText().toString());
			}
		}
		return texts;
	}

	/**
	 * Compares drawables by intrinsic area. A null group gives the current largest back.
	 */
	private static Drawable findLargestDrawable(ViewGroup group, Drawable largest) {
		if (group == null)
			return largest;
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child.getVisibility() != View.VISIBLE)
				continue;
			if (child instanceof ViewGroup) {
				// largest is threaded through the recursion, so the result is the largest in the
				// whole tree.
				largest = findLargestDrawable((ViewGroup) child, largest);
			} else if (child instanceof ImageView && ((ImageView) child).getDrawable() != null) {
				Drawable drawable = ((ImageView) child).getDrawable();
				// Strictly greater keeps the first of equal-sized drawables: 48x48 (2304) loses to
				// 64x64 (4096), and a second 64x64 doesn't replace the first.
				if (area(drawable) > 0 && (largest == null || area(drawable) > area(largest)))
					largest = drawable;
			}
		}
		return largest;
	}

	/**
	 * Drawables without an intrinsic size, such as colours, count as 0.
	 */
	private static long area(Drawable drawable) {
		if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
			return 0;
		// Multiplied as long so a huge intrinsic size can't overflow int and turn negative.
		return (long) drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight();
	}
}
