/*
 * Drives NotificationListener through the Harness: the listener is given chosen apps,
 * notifications are posted or removed, and the tests wait on the chat head list and the floating
 * windows. The first test checks heads, icons and the text shown; the second checks which
 * notifications the pending queue takes and how grouped ones replace one another; the third checks
 * removal; the fourth sends each service action and checks the setting it reloads. Checks on work
 * done later use await, and the queue checks read pendingNotifications before it drains.
 */
package robj.floating.notifications.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static robj.floating.notifications.Harness.CHAT;
import static robj.floating.notifications.Harness.MAIL;
import static robj.floating.notifications.Harness.await;
import static robj.floating.notifications.Harness.list;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.service.notification.StatusBarNotification;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import robj.floating.notifications.Harness;
import robj.floating.notifications.R;
import robj.floating.notifications.preferences.Prefs;
import robj.floating.notifications.preferences.Theme;
import robj.floating.notifications.security.BackupRestore;
import robj.floating.notifications.utils.ChatheadUtils;
import robj.floating.notifications.utils.PrefUtils;
import robj.floating.notifications.views.Chathead;
import robj.floating.notifications.views.ChatheadListView;

@RunWith(RobolectricTestRunner.class)
public class NotificationListenerTest {

    @Before
    public void setUp() throws Exception {
        Harness.start();
    }

    @Test
    public void postedNotificationsOfChosenAppsFloatAsChatheads() throws Exception {
        // Two chosen apps. The notification from CHAT carries two actions, Reply and Read, each
        // with a broadcast, and MAIL's has no title.
        NotificationListener listener = Harness.listener(Harness.chosen(CHAT, false, true, false, false), Harness.chosen(MAIL, false, false, false, false));
        listener.onNotificationPosted(Harness.sbn(CHAT, 1, "Bob", "Hi there", "Reply", Harness.broadcast("reply"), "Read", Harness.broadcast("read")));
        listener.onNotificationPosted(Harness.sbn(MAIL, 2, null, "New mail"));
        final ChatheadListView list = list();
        await(() -> list.getAdapter().getItemCount() == 2);

        // Two floating windows: the stack with the chat heads and the text box.
        View stack = Harness.window(android.R.id.list), box = Harness.window(R.id.notification_text);
        assertSame(list, stack.findViewById(android.R.id.list));
        Chathead chat = list.getChatheadByPackage(CHAT), mail = list.getChatheadByPackage(MAIL);
        // Reads the centre pixel of each saved icon: opaque red for CHAT and opaque blue for MAIL,
        // so each head got its own icon.
        assertEquals(0xffff0000, centre(chat));
        assertEquals(0xff0000ff, centre(mail));
        assertEquals(2, chat.getActions().size());
        // An icon saved into a folder not made yet makes the folder.
        File folder = new File(Harness.app().getFilesDir(), "heads");
        Uri saved = ChatheadUtils.saveImage(BitmapFactory.decodeFile(chat.getIconUri().getPath()), folder, "chat");
        assertEquals(Uri.fromFile(new File(folder, "chat.png")), saved);

        // A tap expands the stack: the text box shows the head's text, the title in bold.
        Harness.expand();
        assertFalse(list.isCollapsed());
        assertEquals(View.VISIBLE, box.getVisibility());
        TextView text = (TextView) box.findViewById(R.id.notification_text);
        assertEquals("New mail", text.getText().toString());
        list.setCurrentPosition(list.getAdapter().indexOf(chat));
        assertEquals("Bob\nHi there", text.getText().toString());
        // The span over characters 0 to 3 covers the title "Bob", which must be bold.
        StyleSpan[] bold = ((Spanned) text.getText()).getSpans(0, 3, StyleSpan.class);
        assertEquals(Typeface.BOLD, bold[0].getStyle());

        // A second notification of the app updates its chat head and the text shown.
        listener.onNotificationPosted(Harness.sbn(CHAT, 1, "Bob", "Are you there?"));
        // Same app and id 1, so the existing head is updated rather than a third added, and the
        // text box follows it.
        await(() -> text.getText().toString().equals("Bob\nAre you there?"));
        assertEquals(2, list.getAdapter().getItemCount());
        // One without text shows its title alone.
        listener.onNotificationPosted(Harness.sbn(CHAT, 1, "Bob", null));
        // The third post from CHAT makes the message count 3; with no text, only the title is
        // left, trimmed of the line break.
        await(() -> chat.getMessageCount() == 3 && !text.getText().toString().contains("there"));
        assertEquals("Bob", text.getText().toString().trim());
        // Angle brackets and ampersands show as written.
        listener.onNotificationPosted(Harness.sbn(CHAT, 1, "Bob & Ann", "Mail <bob@example.com>"));
        await(() -> text.getText().toString().equals("Bob & Ann\nMail <bob@example.com>"));
    }

    @Test
    public void queueDropsIgnoredAndReplacesWithinItsGroup() throws Exception {
        NotificationListener listener = Harness.listener(Harness.chosen(CHAT, false, false, false, false));
        // A trial started 15 days ago has run out: nothing is queued.
        String start = PrefUtils.getStringPref("installDate");
        Calendar then = Calendar.getInstance();
        then.add(Calendar.DAY_OF_MONTH, -15);
        // A start date 15 days back is past the trial, so the next post is dropped before it
        // reaches the queue; Calendar.DATE is the same field as DAY_OF_MONTH.
        trialFrom(then.get(Calendar.DATE) + ";" + then.get(Calendar.MONTH) + ";" + then.get(Calendar.YEAR));
        listener.onNotificationPosted(Harness.sbn(CHAT, 1, "Bob", "Hi"));
        assertTrue(listener.pendingNotifications.isEmpty());
        // Restores the original start date and its marker so the rest of the test runs inside the
        // trial.
        trialFrom(start);

        // Ongoing notifications and apps not chosen are not queued either.
        listener.onNotificationPosted(Harness.sbn(CHAT, 2, Harness.notification(CHAT, 2, "Call", "Ongoing").setOngoing(true).build()));
        listener.onNotificationPosted(Harness.sbn("com.example.other", 3, "Other", "Hi"));
        assertTrue(listener.pendingNotifications.isEmpty());

        // Within 200 ms a notification replaces the pending one of its group, and a pending group
        // summary keeps the group's other notifications out.
        listener.onNotificationPosted(grouped(4, "g1", false, "first"));
        listener.onNotificationPosted(grouped(5, "g1", false, "second"));
        listener.onNotificationPosted(grouped(6, "g2", true, "summary"));
        listener.onNotificationPosted(grouped(7, "g2", false, "child"));
        // Four posts leave two pending: "second" has replaced "first" in g1, and the pending
        // summary of g2 has kept "child" out.
        assertEquals(2, listener.pendingNotifications.size());
        final ChatheadListView list = list();
        await(() -> listener.pendingNotifications.isEmpty() && list.getAdapter().getItemCount() == 2);
        // Once the queue has drained, the summary's head is first and g1's surviving "second" is
        // next.
        assertEquals("summary", list.getChathead(0).getText());
        assertEquals("second", list.getChathead(1).getText());
    }

    private static StatusBarNotification grouped(int id, String group, boolean summary, String text) {
        // All grouped notifications come from CHAT with title Bob, and only the group, the summary
        // flag and the text vary.
        return Harness.sbn(CHAT, id, Harness.notification(CHAT, id, "Bob", text).setGroup(group).setGroupSummary(summary).build());
    }

    private static void trialFrom(String date) {
        PrefUtils.setStringPref("installDate", date);
        // The marker is deleted before being written again, so it matches the date just stored and
        // the trial check passes or fails on that date alone.
        new File(Environment.getExternalStorageDirectory(), "floating_notifications/DONOTDELETE").delete();
        BackupRestore.writeDateMarker(Harness.app());
    }

    @Test
    public void removedNotificationsAndAppsInFrontLoseTheirChatheads() throws Exception {
        NotificationListener listener = Harness.listener(Harness.chosen(CHAT, false, false, false, false), Harness.chosen(MAIL, false, false, false, false));
        StatusBarNotification chat = Harness.sbn(CHAT, 1, "Bob", "Hi");
        listener.onNotificationPosted(chat);
        listener.onNotificationPosted(Harness.sbn(MAIL, 2, null, "New mail"));
        final ChatheadListView list = list();
        await(() -> list.getAdapter().getItemCount() == 2);

        // Removing the notification removes CHAT's head, leaving MAIL's alone.
        listener.onNotificationRemoved(chat);
        await(() -> list.getAdapter().getItemCount() == 1);
        assertNull(list.getChatheadByPackage(CHAT));

        listener.onNotificationPosted(Harness.sbn(CHAT, 3, "Bob", "Again"));
        await(() -> list.getAdapter().getItemCount() == 2);
        // A window state change naming MAIL as the app in front removes MAIL's head straight away;
        // the count is checked without waiting.
        listener.onStartCommand(new Intent("WINDOWSTATECHANGED").putExtra("package", MAIL), 0, 2);
        assertEquals(1, list.getAdapter().getItemCount());
        assertNotNull(list.getChatheadByPackage(CHAT));
    }

    @Test
    public void serviceActionsReachTheirHandlers() throws Exception {
        // APPS_CHANGED (sent once the Apps screen saved) gives a pinned app its chat head.
        NotificationListener listener = Harness.listener(Harness.chosen(CHAT, false, false, true, false), Harness.chosen(MAIL, true, false, false, false));
        final ChatheadListView list = list();
        await(() -> list.getAdapter().getItemCount() == 1);
        Chathead pinned = list.getChatheadByPackage(CHAT);
        // The pinned app has a head before any notification arrives, and it is still empty.
        assertTrue(pinned.isEmpty());

        // TXT_DIVIDER: stacked updates of an app are divided; a new title starts a bold header.
        PrefUtils.setBooleanPref("updateDivider", true);
        Harness.send(listener, "TXT_DIVIDER");
        String[][] messages = {{null, "New mail"}, {null, "Second"}, {"Ann", "Lunch?"}};
        for (int i = 0; i < messages.length; i++) {
            // Copied into a final local so the lambda below can use the count for this round.
            final int count = i + 1;
            listener.onNotificationPosted(Harness.sbn(MAIL, 2, messages[i][0], messages[i][1]));
            await(() -> list.getChatheadByPackage(MAIL) != null && list.getChatheadByPackage(MAIL).getMessageCount() == count);
        }
        // With the divider on, updates without a title are joined by ---, and Ann's new title
        // starts a line with the title in bold markup and a dash.
        assertEquals("New mail\n---\nSecond\n<b>Ann -</b> Lunch?", list.getChatheadByPackage(MAIL).getText());

        // SETTINGS reloads all settings into the text box; RELOAD_THEME applies the stored theme.
        TextView text = (TextView) Harness.window(R.id.notification_text).findViewById(R.id.notification_text);
        PrefUtils.setIntPref("textSize", 20);
        Harness.send(listener, "SETTINGS");
        // The size preference is in scaled pixels, so the text size in pixels is 20 times
        // scaledDensity, for example 30 at a density of 1.5.
        assertEquals(20 * Harness.app().getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01);
        int light = text.getCurrentTextColor();
        PrefUtils.setStringPref("themePackage", "dark");
        Harness.send(listener, "RELOAD_THEME");
        // The dark theme must change the text colour and match the font colour the Theme instance
        // now reports.
        assertTrue(text.getCurrentTextColor() != light);
        assertEquals(Theme.getInstance().getFontColor(), text.getCurrentTextColor());

        // RELOAD_ORIENTATION, LOCKSCREEN and RELOAD_TICKER rebuild the windows from their settings.
        PrefUtils.setIntPref("orientation", LinearLayout.VERTICAL);
        Harness.send(listener, "RELOAD_ORIENTATION");
        assertEquals(LinearLayout.VERTICAL, list.getOrientation());
        PrefUtils.setBooleanPref("lockscreen", true);
        View box = Harness.window(R.id.notification_text);
        int boxX = params(box).x, boxY = params(box).y;
        Harness.send(listener, "LOCKSCREEN");
        // With the lockscreen setting on, the stack's window is rebuilt with the TYPE_SYSTEM_ERROR
        // window type.
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, params(list.getRootView()).type);
        // The text box keeps its place beside the stack.
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, params(box).type);
        // Coordinates read before the rebuild must be unchanged, so the rebuilt box opens where it
        // stood.
        assertEquals(boxX, params(box).x);
        assertEquals(boxY, params(box).y);
        PrefUtils.setBooleanPref("tickerOverStatusBar", true);
        Harness.send(listener, "RELOAD_TICKER");
        View ticker = Harness.window(R.id.tvToast);
        // With the ticker over the status bar, its window is laid out in screen and uses the same
        // type as the other windows.
        assertTrue((params(ticker).flags & WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN) != 0);
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, params(ticker).type);

        // TICKER_DEMO shows the demo text on the ticker.
        Harness.send(listener, "TICKER_DEMO");
        await(() -> ticker.getVisibility() == View.VISIBLE);
        assertEquals(Harness.app().getString(R.string.ticker_demo), Harness.tickerText(ticker));

        // ANIM_RELOAD: with docking now on, the idle stack slides half out after the timeout.
        PrefUtils.setBooleanPref("dock", true);
        PrefUtils.setIntPref("dockTimeout", 500);
        PrefUtils.setIntPref("dockShowing", 50);
        Harness.send(listener, "ANIM_RELOAD");
        // Idles 900 ms, past the 500 ms dock timeout, so the slide has run.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        // With 50 percent showing, the stack moves left by half its width, for example to -50 for
        // a width of 100, within half a pixel.
        assertEquals(-list.getWidth() / 2f, list.getTranslationX(), 0.5);

        // ICON_PACK loads the chosen icon pack.
        Prefs.getInstance().setIconPack("com.example.icons");
        Harness.send(listener, "ICON_PACK");
        // The check is only that the package name shows up in a log line under the tag Service.
        await(() -> ShadowLog.getLogsForTag("Service").toString().contains("com.example.icons"));

        // REMOVEALL removes every chat head but the pinned one.
        Harness.send(listener, "REMOVEALL");
        // Only the pinned head survives REMOVEALL, and it is the same object as before.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(pinned, list.getChathead(0));

        // The pinned app's notification fills its waiting head.
        listener.onNotificationPosted(Harness.sbn(CHAT, 1, "Bob", "Hi"));
        await(() -> !pinned.isEmpty());
        // The notification fills the pinned head rather than adding a second one, so the count
        // stays at 1.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Bob", pinned.getTitle());
        assertEquals("Hi", pinned.getText());
    }

    /**
     * Every floating window here is added with WindowManager.LayoutParams, which is why the cast
     * holds.
     */
    private static WindowManager.LayoutParams params(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    /**
     * Decodes the icon file the head points to and returns the colour of its middle pixel in ARGB.
     */
    private static int centre(Chathead chathead) {
        Bitmap icon = BitmapFactory.decodeFile(chathead.getIconUri().getPath());
        return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
    }
}
