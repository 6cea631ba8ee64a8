/*
 * Exercises the extension path from start to finish under Robolectric. Creating the notification
 * listener starts an installed, chosen extension as a service. A broadcast from that extension
 * then becomes a chat head. Taps on the expanded head send a slot number and the message id back
 * to the extension. The second test shows that broadcasts with another package or another
 * extension id make no head. extensionBroadcast builds each incoming intent, tapHead opens the
 * head and returns the text box, and assertSentBack checks the last broadcast the app sent.
 */
package robj.floating.notifications.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import robj.floating.notifications.App;
import robj.floating.notifications.Extension;
import robj.floating.notifications.R;
import robj.floating.notifications.StartedApp;
import robj.floating.notifications.services.NotificationListener;

/**
 * An extension app with an isExtension service, chosen on the Extensions screen, runs under the
 * notification listener (the service class on SDK 18 and later).
 */
@RunWith(RobolectricTestRunner.class)
public class ExtensionHandlerTest {
    /**
     * Package of the chosen extension, installed with extension id 5 in both tests.
     */
    static final String EXT = "com.example.ext";

    /**
     * Builds the intent an extension sends: package under key "0", extension id, slot 4 fixed at
     * 0, the message id in slot 5, the text under "6" and a 40x40 bitmap under "7". Action icons
     * go under keys "1" up to icons, so icons 2 fills "1" and "2" and icons 0 adds none.
     */
    static Intent extensionBroadcast(String pkg, int extId, long id, String text, int icons) {
        Intent b = new Intent(Extension.EXTENSION_PACKAGE_NAME).putExtra("0", pkg).putExtra(Extension.EXTENSION_ID, extId)
                .putExtra(Extension.SLOT_4, 0).putExtra(Extension.SLOT_5, id).putExtra("6", text)
                .putExtra("7", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        // Each icon key that is filled gives the expanded head one more visible action button,
        // which is what the button visibility checks below rely on.
        for (int i = 1; i <= icons; i++)
            b.putExtra("" + i, Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888));
        return b;
    }

    @Test
    public void chosenExtensionIsStartedAndItsBroadcastBecomesAChatheadThatAnswersBack() throws Exception {
        App app = StartedApp.start();
        StartedApp.installExtension(EXT, 5, true);
        Robolectric.buildService(NotificationListener.class).create();

        // Creating the listener must have started exactly this service: the action, id 5 and the
        // resolved class tie the start to the chosen extension.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("robj.floating.notifications.isExtension", started.getAction());
        assertEquals(5, started.getIntExtra(Extension.EXTENSION_ID, -1));
        assertEquals(EXT + ".ExtensionService", app.getPackageManager().resolveService(started, 0).serviceInfo.name);

        // Two icons are sent here, so button 2 must show and button 3 must stay hidden.
        app.sendBroadcast(extensionBroadcast(EXT, 5, 77L, "Hello from ext", 2));
        ChatheadHandler chatheads = ChatheadHandler.getInstance();
        // Waits on the handler until it holds one head, because the broadcast is handled
        // asynchronously and the adapter would still be empty.
        StartedApp.waitFor(chatheads, 1);
        assertEquals(EXT, chatheads.getListView().getAdapter().getItem(0).getPackageName());

        // A tap on the head expands it: the text and one button per action icon show; a tap on
        // the text sends slot 0 back to the extension and dismisses the chat head.
        View box = tapHead(app, chatheads);
        assertEquals("Hello from ext", ((TextView) box.findViewById(R.id.notification_text)).getText().toString());
        assertEquals(View.VISIBLE, box.findViewById(R.id.action_button_2).getVisibility());
        assertEquals(View.GONE, box.findViewById(R.id.action_button_3).getVisibility());
        box.findViewById(R.id.notification_text).performClick();
        assertSentBack(app, 0, 77L);
        // The head is gone once the text tap answers, so the next broadcast starts again from a
        // single head.
        assertEquals(0, chatheads.getListView().getAdapter().getItemCount());

        // Three icons make button 3 visible, and a click on it must answer with slot 3 and the new
        // id 78.
        app.sendBroadcast(extensionBroadcast(EXT, 5, 78L, "Second", 3));
        StartedApp.waitFor(chatheads, 1);
        tapHead(app, chatheads).findViewById(R.id.action_button_3).performClick();
        assertSentBack(app, 3, 78L);
    }

    @Test
    public void extensionNotChosenIsNotStartedAndItsBroadcastDoesNothing() throws Exception {
        App app = StartedApp.start();
        StartedApp.installExtension("com.example.other", 5, false);
        StartedApp.installExtension(EXT, 5, true);
        Robolectric.buildService(NotificationListener.class).create();
        // Only the chosen extension is started: the first started service belongs to EXT and no
        // second one follows, even though the other package is installed first with the same id.
        assertEquals(EXT, shadowOf(app).getNextStartedService().getPackage());
        assertNull(shadowOf(app).getNextStartedService());

        // Chat heads are built one after another, so the chosen one's shows the others are gone.
        app.sendBroadcast(extensionBroadcast("com.example.other", 5, 1L, "other package", 0));
        app.sendBroadcast(extensionBroadcast(EXT, 6, 2L, "other id", 0));
        app.sendBroadcast(extensionBroadcast(EXT, 5, 3L, "chosen", 0));
        ChatheadHandler chatheads = ChatheadHandler.getInstance();
        StartedApp.waitFor(chatheads, 1);
        // Runs whatever the main looper still has queued, so the broadcasts from the other package
        // and the other id have had their chance to add a head before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, chatheads.getListView().getAdapter().getItemCount());
        assertEquals("chosen", chatheads.getListView().getAdapter().getItem(0).getText());
    }

    /**
     * Simulates a tap at (5, 5) on the stack with a down event and an up event 50 ms later, then
     * idles the main looper 500 ms so the expansion can finish before the text box is read.
     */
    static View tapHead(App app, ChatheadHandler chatheads) {
        View head = chatheads.getListView();
        long t = SystemClock.uptimeMillis();
        head.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        head.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return StartedApp.textBox(app);
    }

    /**
     * Idles first so the reply broadcast has been sent, then checks the newest broadcast only: it
     * must be addressed to EXT and carry the slot, the message id and extension id 5.
     */
    static void assertSentBack(App app, int slot, long id) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent back = sent.get(sent.size() - 1);
        assertEquals(Extension.EXTENSION_PACKAGE_NAME, back.getAction());
        assertEquals(EXT, back.getPackage());
        assertEquals(slot, back.getIntExtra(Extension.SLOT_4, -1));
        assertEquals(id, back.getLongExtra(Extension.SLOT_5, -1));
        assertEquals(5, back.getIntExtra(Extension.EXTENSION_ID, -1));
    }
}
