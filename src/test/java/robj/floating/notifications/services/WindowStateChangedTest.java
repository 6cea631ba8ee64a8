/*
 * Checks that the WindowStateChanged accessibility service subscribes only to window-state events.
 * It does not remove chat heads itself; it forwards each event as a WINDOWSTATECHANGED start of
 * NotificationListener, with the package name as an extra. The test then delivers that intent to a
 * listener and confirms that only that package's heads disappear. Setup is reused from
 * NotificationServiceTest.startWithChosenApps.
 */
package robj.floating.notifications.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import robj.floating.notifications.App;
import robj.floating.notifications.StartedApp;
import robj.floating.notifications.handlers.ChatheadHandler;
import robj.floating.notifications.handlers.NotificationHandler;

@RunWith(RobolectricTestRunner.class)
public class WindowStateChangedTest {

    @Test
    public void windowStateEventMakesTheListenerRemoveThatAppsChatheads() throws Exception {
        App app = NotificationServiceTest.startWithChosenApps();
        WindowStateChanged service = Robolectric.buildService(WindowStateChanged.class).create().get();
        service.onServiceConnected();
        // Unlike NotificationService, the event mask holds the window-state type alone.
        assertEquals(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, ((AccessibilityServiceInfo) ReflectionHelpers.getField(service, "mInfo")).eventTypes);

        service.onAccessibilityEvent(NotificationServiceTest.event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, NotificationServiceTest.A, null));
        // The event produces no removal here; instead it starts NotificationListener, whose intent
        // is captured from the application shadow.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationListener.class.getName(), started.getComponent().getClassName());
        assertEquals("WINDOWSTATECHANGED", started.getAction());
        assertEquals(NotificationServiceTest.A, started.getStringExtra("package"));

        // The listener is created with the forwarded intent. startCommand is delayed until both
        // heads exist; otherwise there would be nothing to remove.
        ServiceController<NotificationListener> listener = Robolectric.buildService(NotificationListener.class, started).create();
        NotificationHandler.getInstance().showNotification(NotificationServiceTest.notification(app, "Hi there", false), NotificationServiceTest.A);
        NotificationHandler.getInstance().showNotification(NotificationServiceTest.notification(app, "Mail", false), NotificationServiceTest.B);
        StartedApp.waitFor(ChatheadHandler.getInstance(), 2);
        // Delivering WINDOWSTATECHANGED for A leaves only B's head.
        listener.startCommand(0, 1);
        assertEquals(1, ChatheadHandler.getInstance().getListView().getAdapter().getItemCount());
        assertEquals(NotificationServiceTest.B, ChatheadHandler.getInstance().getListView().getAdapter().getItem(0).getPackageName());
    }
}
