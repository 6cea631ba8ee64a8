/*
 * Tests the accessibility-event path for notifications. A service is connected and its
 * AccessibilityServiceInfo is inspected. Synthetic events carrying Notifications are then passed
 * to onAccessibilityEvent, and the resulting chat heads are read from ChatheadHandler's adapter.
 * startWithChosenApps sets up shared state: installed packages, chosen apps and a blacklist. Both
 * tests here and WindowStateChangedTest depend on it. Chat heads are built asynchronously, so
 * every check first waits with StartedApp.waitFor or Harness.await before reading the adapter.
 */
package robj.floating.notifications.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import robj.floating.notifications.App;
import robj.floating.notifications.Global;
import robj.floating.notifications.Harness;
import robj.floating.notifications.R;
import robj.floating.notifications.StartedApp;
import robj.floating.notifications.db.AppDbHelper;
import robj.floating.notifications.handlers.ChatheadHandler;
import robj.floating.notifications.models.AppObject;
import robj.floating.notifications.preferences.Prefs;
import robj.floating.notifications.utils.PrefUtils;
import robj.floating.notifications.views.ChatheadAdapter;

/**
 * The accessibility services that older Android versions bind instead of the notification
 * listener.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    /**
     * A and B are chosen. C is installed but stays unchosen until the restart case of the first
     * test. GAME is only put on the blacklist.
     */
    static final String A = "com.example.chat", B = "com.example.mail", C = "com.example.news", GAME = "com.example.game";

    /**
     * Builds the shared starting state. reloadApps runs last so that Prefs picks up the chosen
     * apps and blacklist just written to the database.
     */
    static App startWithChosenApps() throws Exception {
        App app = StartedApp.start();
        for (String pkg : new String[]{A, B, C, GAME})
            StartedApp.install(pkg);
        // Both with the expanded option: the big text is shown where there is one.
        StartedApp.choose(new AppObject(A, true, false, false, false, false, false, true, false));
        StartedApp.choose(new AppObject(B, true, false, false, false, false, false, true, false));
        // GAME is never chosen, yet the first test expects it among the service's packageNames
        // next to A and B, so blacklisted packages are watched as well.
        AppDbHelper.getInstance().saveBlacklist(new ArrayList<>(Arrays.asList(GAME)));
        Prefs.getInstance().reloadApps();
        return app;
    }

    /**
     * Wraps a notification in an accessibility event of the given type. Window-state tests pass
     * null for the notification and rely on the package name alone.
     */
    static AccessibilityEvent event(int type, String pkg, Notification notification) {
        AccessibilityEvent event = AccessibilityEvent.obtain(type);
        event.setPackageName(pkg);
        event.setParcelableData(notification);
        return event;
    }

    /**
     * Every notification shares the title "Ann". Passing ongoing as true builds the kind the
     * service must skip.
     */
    static Notification notification(App app, String text, boolean ongoing) {
        return new Notification.Builder(app).setSmallIcon(R.drawable.ic_notification_icon)
                .setContentTitle("Ann").setContentText(text).setOngoing(ongoing).build();
    }

    @Test
    public void connectedServiceConfiguresItselfAndTurnsClearableNotificationsOfChosenAppsIntoChatheads() throws Exception {
        App app = startWithChosenApps();
        ServiceController<NotificationService> controller = Robolectric.buildService(NotificationService.class).create();
        NotificationService service = controller.get();
        service.onServiceConnected();
        // The configuration built in onServiceConnected is read from the service's mInfo field by
        // reflection.
        AccessibilityServiceInfo info = ReflectionHelpers.getField(service, "mInfo");
        // C is missing because it is installed but not chosen.
        assertEquals(new HashSet<>(Arrays.asList(A, B, GAME)), new HashSet<>(Arrays.asList(info.packageNames)));
        assertEquals(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED | AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, info.eventTypes);
        // Connecting also records in the preferences that the service is enabled.
        assertTrue(PrefUtils.getBooleanPref(Global.PREF_SERVICE_ENABLED));

        ChatheadAdapter chatheads = ChatheadHandler.getInstance().getListView().getAdapter();
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, A, notification(app, "Hi there", false)));
        // Waits until exactly one chat head exists before reading item 0.
        StartedApp.waitFor(ChatheadHandler.getInstance(), 1);
        assertEquals("Hi there", chatheads.getItem(0).getText());

        // Chat heads are built one after another: once B's shows, the ongoing one of A and the
        // one of an app not chosen are known to have been left out.
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, A, notification(app, "Still going", true)));
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, C, notification(app, "News", false)));
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, B, notification(app, "Mail", false)));
        // Only two heads may appear: the ongoing notification of A and the one from unchosen C are
        // dropped. A's text stays "Hi there", so the ongoing one did not overwrite it either.
        StartedApp.waitFor(ChatheadHandler.getInstance(), 2);
        assertEquals(2, chatheads.getItemCount());
        assertEquals("Hi there", chatheads.findByPackage(A).getText());
        // B was chosen with the expanded option, so the BigTextStyle text is expected in place of
        // the content text.
        String big = "Card ending 4417 charged 23.90 EUR";
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, B, new Notification.Builder(app)
                .setSmallIcon(R.drawable.ic_notification_icon).setContentTitle("Bank").setContentText("Card charged")
                .setStyle(new Notification.BigTextStyle().bigText(big)).build()));
        // B already has a chat head that is updated in place, so the count does not change; the
        // wait polls the text instead.
        Harness.await(() -> big.equals(chatheads.findByPackage(B).getText()));

        // A start with APPS_CHANGED reloads the chosen apps and configures the service again.
        StartedApp.choose(new AppObject(C, false, false, false, false, false, false, true, false));
        // C is chosen only after the first configuration. The APPS_CHANGED start must reload the
        // apps and rebuild mInfo, so the field is read again.
        controller.withIntent(new Intent(app, NotificationService.class).setAction("APPS_CHANGED")).startCommand(0, 1);
        info = ReflectionHelpers.getField(service, "mInfo");
        assertTrue(Arrays.asList(info.packageNames).contains(C));
        // Restarted by the system as a sticky service, it is given no intent and keeps running.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 2));
    }

    @Test
    public void windowStateEventRemovesThatAppsChatheadsWhenStateChangedOrBlacklistIsOn() throws Exception {
        App app = startWithChosenApps();
        // The same setup runs against the NotificationServiceJB variant.
        NotificationServiceJB service = Robolectric.buildService(NotificationServiceJB.class).create().get();
        service.onServiceConnected();
        ChatheadAdapter chatheads = ChatheadHandler.getInstance().getListView().getAdapter();
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, A, notification(app, "Hi there", false)));
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, B, notification(app, "Mail", false)));
        StartedApp.waitFor(ChatheadHandler.getInstance(), 2);

        // With the default settings, a window-state event for A removes only A's chat head.
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, A, null));
        assertEquals(1, chatheads.getItemCount());
        assertEquals(B, chatheads.getItem(0).getPackageName());

        // With state-changed handling off, a window-state event for B removes nothing.
        Prefs.getInstance().setStateChanged(false);
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, B, null));
        assertEquals(1, chatheads.getItemCount());
        // Turning the blacklist option on makes the same event remove B's head, even though
        // state-changed handling stays off.
        Prefs.getInstance().setBlacklist(true);
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, B, null));
        assertEquals(0, chatheads.getItemCount());
    }
}
