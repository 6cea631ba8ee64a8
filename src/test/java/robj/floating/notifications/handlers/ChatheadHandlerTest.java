/*
 * Exercises the chat head handler end to end through the real notification listener. Each test
 * starts with the two fake apps chosen, only CHAT with action buttons, then posts notifications
 * and checks windows, broadcasts and touch handling. post adds a notification to the listener's
 * active set before announcing it, then waits for its chat head, because chat heads are built off
 * the main thread. click expands the stack and selects a chat head before tapping in the text box.
 * Separate tests cover actions and gestures, ticker and docking, blacklist and lock screen, layout
 * at the bottom right, and scrolled touches.
 */
package robj.floating.notifications.handlers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static robj.floating.notifications.Harness.CHAT;
import static robj.floating.notifications.Harness.MAIL;
import static robj.floating.notifications.Harness.await;
import static robj.floating.notifications.Harness.list;
import static robj.floating.notifications.Harness.window;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import robj.floating.notifications.Harness;
import robj.floating.notifications.R;
import robj.floating.notifications.other.Lockscreen;
import robj.floating.notifications.preferences.Prefs;
import robj.floating.notifications.preferences.Theme;
import robj.floating.notifications.services.NotificationListener;
import robj.floating.notifications.utils.PrefUtils;
import robj.floating.notifications.views.Chathead;
import robj.floating.notifications.views.ChatheadListView;

@RunWith(RobolectricTestRunner.class)
public class ChatheadHandlerTest {

    private NotificationListener listener;

    @Before
    public void setUp() throws Exception {
        Harness.start();
        // CHAT has actionButtons true and MAIL everything false; both are saved and delivered to
        // the listener before each test.
        listener = Harness.listener(Harness.chosen(CHAT, false, true, false, false), Harness.chosen(MAIL, false, false, false, false));
    }

    private Chathead post(StatusBarNotification sbn) throws Exception {
        // Added to the shadow's active set first, so a later clear from the status bar shows up in
        // getActiveNotifications.
        shadowOf(listener).addActiveNotification(sbn);
        listener.onNotificationPosted(sbn);
        // Ends as soon as any chat head for the package exists, which is at once when one is
        // already shown.
        await(() -> list().getChatheadByPackage(sbn.getPackageName()) != null);
        return list().getChatheadByPackage(sbn.getPackageName());
    }

    /** Expands the stack on the given chat head and clicks one of the text box's views. */
    private void click(Chathead chathead, int id) {
        Harness.expand();
        // The index is looked up at click time because earlier removals shift positions in the
        // adapter.
        list().setCurrentPosition(list().getAdapter().indexOf(chathead));
        window(R.id.notification_text).findViewById(id).performClick();
    }

    @Test
    public void chatheadActionsSendTheirIntents() throws Exception {
        // With this on, acting on a chat head also removes its notification from the listener's
        // active set, which the count checks below rely on.
        Prefs.getInstance().setClearFromStatusbar(true);
        PendingIntent reply = Harness.broadcast("reply");
        // Reply is the first action and Read the second, so they land on action_button_1 and
        // action_button_2.
        Chathead chat = post(Harness.sbn(CHAT, 1, "Bob", "Hi there", "Reply", reply, "Read", Harness.broadcast("read")));
        // MAIL's notification has no title and no actions.
        Chathead mail = post(Harness.sbn(MAIL, 2, null, "New mail"));

        // An action button sends its intent; the chat head goes and its notification is cleared.
        click(chat, R.id.action_button_2);
        assertNotNull(Harness.sent("read"));
        assertNull(list().getChatheadByPackage(CHAT));
        assertTrue(list().isCollapsed());
        // Only the mail notification is left active.
        assertEquals(1, listener.getActiveNotifications().length);

        // Reply opens the reply window; sending puts the text into the reply intent's remote input.
        click(post(Harness.sbn(CHAT, 3, "Bob", "Hi there", "Reply", reply)), R.id.action_button_1);
        // The reply field's hint is the notification's title, and after sending, the reply window
        // is gone.
        assertEquals("Bob", reply("On my way").getHint().toString());
        assertNull(window(R.id.quick_reply_text));
        assertEquals("On my way", RemoteInput.getResultsFromIntent(Harness.sent("reply")).getCharSequence("reply").toString());
        // A reply the app can no longer take shows the failure toast.
        click(post(Harness.sbn(CHAT, 4, "Bob", "Still there?", "Reply", reply)), R.id.action_button_1);
        // Cancelling reply before sending makes the app's next send on it fail.
        reply.cancel();
        reply("Again");
        assertEquals("Reply failed", ShadowToast.getTextOfLatestToast());

        // A tap on the text (action 0) sends the content intent, removes the chat head and collapses.
        shadowOf(Harness.app()).clearNextStartedActivities();
        click(mail, R.id.notification_text);
        assertNotNull(Harness.sent("open." + MAIL + "2"));
        // The content intent is a broadcast, so no activity is started for it.
        assertNull(shadowOf(Harness.app()).getNextStartedActivity());
        assertEquals(0, list().getAdapter().getItemCount());
        assertTrue(list().isCollapsed());

        // A double tap runs the dismiss action (1): expanded it removes one chat head, collapsed all.
        post(Harness.sbn(CHAT, 5, "Bob", "One"));
        mail = post(Harness.sbn(MAIL, 6, null, "Two"));
        Harness.expand();
        // Calls the handler's gesture entry directly with the double-tap action while expanded,
        // instead of using touches.
        ChatheadHandler.getInstance().onGesture(Prefs.getInstance().getDoubleTapAction(), list().getAdapter().indexOf(mail), mail);
        assertEquals(1, list().getAdapter().getItemCount());
        // Collapsing first makes the touch double tap below take the collapsed path, which clears
        // every chat head.
        list().setCollapsed(true);
        post(Harness.sbn(MAIL, 7, null, "Three"));
        Harness.touch(list(), 0, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        assertEquals(0, list().getAdapter().getItemCount());
        // Clear-from-status-bar is still on, so dismissing all chat heads empties the active
        // notifications too.
        assertEquals(0, listener.getActiveNotifications().length);
    }

    @Test
    public void tickerDockingAndLockscreenPrivacy() throws Exception {
        Prefs prefs = Prefs.getInstance();
        // Heads-up is turned on for MAIL only, the app whose notification goes to the ticker
        // below.
        prefs.getApp(MAIL).headsUp = true;
        prefs.setDock(true);
        prefs.setFade(true);
        // The 1000 ms timeout, 25 percent showing and 40 percent fade are the source of the idle
        // times and expected values below.
        prefs.setDockTimeout(1000);
        prefs.setDockShowing(25);
        prefs.setFadeAlpha(40);
        prefs.setLockscreenPrivacy(true);

        // An app whose content is hidden sends its text to the ticker; a swipe dismisses it.
        post(Harness.sbn(MAIL, 1, null, "New mail"));
        View ticker = window(R.id.tvToast);
        assertEquals(View.VISIBLE, ticker.getVisibility());
        assertEquals("New mail", Harness.tickerText(ticker));
        Harness.touch(ticker, 150, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
        // One second lets the swipe's dismissal finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, ticker.getVisibility());

        // After the dock timeout the idle stack slides to its edge until a quarter shows, and fades.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        ChatheadListView list = list();
        // For a stack 200 px wide, the expected translation is -150, leaving 50 px (25 percent) on
        // screen; 0.5 px allows for rounding.
        assertEquals(-list.getWidth() * 0.75f, list.getTranslationX(), 0.5);
        assertEquals(0.4f, list.getAlpha(), 0.01);
        // A new notification brings it back.
        post(Harness.sbn(CHAT, 2, "Bob", "Hi"));
        // 400 ms is allowed for the stack to slide back and regain full alpha.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(0, list.getTranslationX(), 0.5);
        assertEquals(1f, list.getAlpha(), 0.01);

        // Docked again, an expand brings it back too.
        ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
        // 1400 ms covers the 1000 ms timeout plus the slide, so the stack is docked and faded
        // again.
        assertEquals(0.4f, list.getAlpha(), 0.01);
        // With the screen locked the text box stays hidden; unlocking shows it.
        Harness.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Harness.expand();
        assertEquals(0, list.getTranslationX(), 0.5);
        assertEquals(1f, list.getAlpha(), 0.01);
        View box = window(R.id.notification_text);
        assertFalse(list.isCollapsed());
        // The stack expands while locked, but lockscreen privacy keeps the text box gone.
        assertEquals(View.GONE, box.getVisibility());
        Harness.app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // Idling runs the handling of the user-present broadcast before the box is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, box.getVisibility());
    }

    private void inFront(String pkg) {
        // Tells the listener which package is in front, through a WINDOWSTATECHANGED start command
        // with the package as an extra.
        listener.onStartCommand(new Intent("WINDOWSTATECHANGED").putExtra("package", pkg), 0, 2);
    }

    private static void shown(boolean shown) {
        // Checks the chat head list, text box and ticker windows together, so a partly hidden
        // state fails.
        for (int id : new int[]{android.R.id.list, R.id.notification_text, R.id.tvToast})
            assertEquals(shown, window(id) != null);
    }

    @Test
    public void blacklistAppInFrontAndLockedScreen() throws Exception {
        Prefs prefs = Prefs.getInstance();
        prefs.setBlacklist(true);
        prefs.getBlacklist().add(MAIL);
        // The blacklist changes go straight into prefs; this reload makes the listener pick them
        // up.
        Harness.send(listener, "RELOAD_SETTING_PREFS");

        // ContextHandler: a blacklisted app in front hides the chat heads and the ticker, and new
        // notifications are dropped unless the running blacklist lets them in; another app in
        // front shows them again.
        inFront(MAIL);
        shown(false);
        // This one never gets a chat head: the wait below ends at a single chat head whose text is
        // "Kept".
        listener.onNotificationPosted(Harness.sbn(CHAT, 1, "Bob", "Dropped"));
        prefs.setBlacklistRunning(true);
        listener.onNotificationPosted(Harness.sbn(CHAT, 2, "Bob", "Kept"));
        await(() -> list().getAdapter().getItemCount() == 1);
        assertEquals("Kept", list().getChathead(0).getText());
        inFront("com.example.home");
        shown(true);
        // Turning the blacklist off shows them at once.
        inFront(MAIL);
        shown(false);
        // A theme chosen while they are hidden, their windows gone, reaches the ticker too.
        ShadowLooper.idleMainLooper();
        PrefUtils.setStringPref("themePackage", "dark");
        Harness.send(listener, "RELOAD_THEME");
        PrefUtils.setBooleanPref("blacklistEnabled", false);
        // After this reload no blacklist applies, so shown(true) holds even though MAIL is still
        // in front.
        Harness.send(listener, "RELOAD_SETTING_PREFS");
        shown(true);
        TextView tickerText = (TextView) ((TextSwitcher) window(R.id.tvToast).findViewById(R.id.tvToast)).getCurrentView();
        assertEquals(Theme.getInstance().getFontColor(), tickerText.getCurrentTextColor());

        // With not-open-window on, the app in front gets no chat head, unless the screen is locked.
        prefs.setNotOpenWindow(true);
        // Where the running tasks name no other app, the app whose window came up last is in front.
        inFront(MAIL);
        // MAIL is in front, so this notification gets no chat head.
        listener.onNotificationPosted(Harness.sbn(MAIL, 5, null, "In front"));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(CHAT, CHAT + ".Main");
        shadowOf((ActivityManager) Harness.app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // CHAT is now the top running task, so it counts as in front and this notification is kept
        // out too.
        listener.onNotificationPosted(Harness.sbn(CHAT, 3, "Bob", "In front"));
        Harness.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The screen-off broadcast is handled before the next post, so that post counts as locked.
        ShadowLooper.idleMainLooper();
        listener.onNotificationPosted(Harness.sbn(CHAT, 4, "Bob", "Locked"));
        await(() -> list().getAdapter().getItemCount() == 2);
        assertEquals("Locked", list().getChathead(0).getText());
        // A tap while locked dismisses the keyguard first, so the opened app shows above it.
        shadowOf(Harness.app()).clearNextStartedActivities();
        click(list().getChathead(0), R.id.notification_text);
        // The first activity started is the Lockscreen one, and the content broadcast is still
        // sent.
        assertEquals(Lockscreen.class.getName(), shadowOf(Harness.app()).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(Harness.sent("open." + CHAT + "4"));

        // Destroying the service removes the chat heads and stops following the screen.
        listener.onDestroy();
        assertNull(window(android.R.id.list));
        assertNull(window(R.id.notification_text));
        assertEquals(0, shadowOf(Harness.app()).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).size());
    }

    @Test
    public void stackAtTheBottomRightHasItsHeadAtTheEnd() throws Exception {
        // Dragged to the bottom right, the row expands leftwards, the newest chat head last as head.
        ChatheadHandler.getInstance().onDrag(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, 400, 0));
        ChatheadHandler.getInstance().onDragEnd();
        Chathead chat = post(Harness.sbn(CHAT, 1, "Bob", "Hi there"));
        Chathead mail = post(Harness.sbn(MAIL, 2, null, "New mail"));
        Harness.expand();
        assertSame(mail, list().getCurrentChathead());
        TextView text = (TextView) window(R.id.notification_text).findViewById(R.id.notification_text);
        assertEquals("New mail", text.getText().toString());
        // Rebound for a new message before it is drawn, the head's icon is still drawn at the
        // bottom of its taller expanded row, nearest the edge (as the collapsed stack shows below).
        listener.onNotificationPosted(Harness.sbn(MAIL, 2, null, "More mail"));
        // The same package and id update the existing chat head; the wait ends when the text box
        // shows the new text.
        await(() -> text.getText().toString().equals("More mail"));
        ShadowLooper.idleMainLooper();
        // Child 1 is mail, the last chat head in the expanded row; its middle pixel column is kept
        // for comparison with the collapsed stack.
        int[] expanded = column(list().getChildAt(1));

        // Dismissing the head removes it and its icon file; the other keeps its own.
        ChatheadHandler.getInstance().onGesture(Prefs.getInstance().getDoubleTapAction(), list().getAdapter().indexOf(mail), mail);
        assertNull(list().getChatheadByPackage(MAIL));
        assertSame(chat, list().getChathead(0));
        assertFalse(new File(mail.getIconUri().getPath()).exists());
        assertTrue(new File(chat.getIconUri().getPath()).exists());

        list().setCollapsed(true);
        ShadowLooper.idleMainLooper();
        int[] collapsed = column(list().getChildAt(0));
        // The collapsed column must equal the bottom of the expanded one: with an expanded child
        // 120 px tall and a collapsed one 80 px tall, the last 80 expanded pixels are compared.
        assertArrayEquals(collapsed, Arrays.copyOfRange(expanded, expanded.length - collapsed.length, expanded.length));
    }

    @Test
    public void touchInAScrolledStackSelectsTheTouchedChathead() throws Exception {
        // Each post waits for its chat head before the next, so all eight CHAT notifications
        // become separate chat heads in id order.
        for (int i = 0; i < 8; i++) {
            final int count = i + 1;
            listener.onNotificationPosted(Harness.sbn(CHAT, i, "Bob", "Message " + i));
            await(() -> list().getAdapter().getItemCount() == count);
        }
        // Eight icons are wider than the screen; scrolled by one, the second newest comes first.
        Harness.expand();
        // Scrolling by one icon size moves the row by exactly one chat head.
        list().scrollBy(Prefs.getInstance().getIconSize(), 0);
        ShadowLooper.idleMainLooper();
        Harness.touch(list(), 0, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        ShadowLooper.idleMainLooper(Prefs.getInstance().getDoubleTapThreshold(), TimeUnit.MILLISECONDS);
        // The tap at x 10 lands on the first visible chat head, position 1 after the scroll, which
        // holds message 6 of 0 to 7.
        assertEquals(1, list().getCurrentPosition());
        // The text box joins the title and text with a newline.
        assertEquals("Bob\nMessage 6", ((TextView) window(R.id.notification_text).findViewById(R.id.notification_text)).getText().toString());
    }

    /** The middle column of a view's pixels, drawn as it is now. */
    private static int[] column(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] column = new int[view.getHeight()];
        // Copies a column one pixel wide and the view's full height at x = width / 2, with stride
        // 1, into column.
        bitmap.getPixels(column, 0, 1, view.getWidth() / 2, 0, 1, view.getHeight());
        return column;
    }

    private static EditText reply(String text) {
        // With no reply window open this fails on a null window, so it is called only after Reply
        // was clicked.
        View window = window(R.id.quick_reply_text);
        EditText field = (EditText) window.findViewById(R.id.quick_reply_text);
        field.setText(text);
        // The field is returned after sending, so the caller can still check its hint.
        window.findViewById(R.id.quick_reply_send).performClick();
        return field;
    }
}
