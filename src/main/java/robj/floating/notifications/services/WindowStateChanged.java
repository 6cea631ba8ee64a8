/*
 * Watches window-state changes in all packages and forwards each changed package name to
 * NotificationListener as a WINDOWSTATECHANGED start intent. Before forwarding, it repeats the
 * reflection test from SecurityHandler on Security's declared methods and calls
 * Security.isExpired, both without caching.
 */
package robj.floating.notifications.services;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import java.lang.reflect.Method;

import robj.floating.notifications.Global;
import robj.floating.notifications.security.Crypto;
import robj.floating.notifications.security.Security;

public class WindowStateChanged extends AccessibilityService {
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Unlike SecurityHandler, a method count other than three or any exception explicitly sets
        // this to true.
        boolean isTampered = false;

        try {
            Class<?> cls = Security.class;

            final Method methodsGetter = Class.class.getMethod(Crypto.decryptWithFixedKey("mGKxPdQQHVz3sxY/qoT+jogdslnorBfNUX1F7Gp0EJ8=", this), new Class[0]);
            methodsGetter.setAccessible(true);
            final Method[] methods = (Method[]) methodsGetter.invoke(cls, new Object[0]);
            if (methods.length == 3) {
                final Method flagsGetter = Method.class.getMethod(Crypto.decryptWithFixedKey("ltke0t4NRFdLqIdgamXi+w==", this), new Class[0]);
                flagsGetter.setAccessible(true);

                for (final Method method : methods) {
                    if (method.getDeclaringClass() == cls && (((Integer) flagsGetter.invoke(method, new Object[0])).intValue() & 256) != 0) {
                        isTampered = true;
                        break;
                    }
                }
            } else
                isTampered = true;
        } catch (Exception e) {
            e.printStackTrace();
            isTampered = true;
        }

        // Forwards unless the install is both expired and flagged by the reflection test. For
        // example, expired but not flagged still forwards.
        if (!Security.isExpired(this, Global.getInstallDate()) || !isTampered) {
            if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
                final Intent intent = new Intent(this, NotificationListener.class);
                intent.setAction("WINDOWSTATECHANGED");
                intent.putExtra("package", event.getPackageName().toString());
                startService(intent);
            }
        }
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();

        Log.d("Service", "***** onServiceConnected *****");

        final AccessibilityServiceInfo info = new AccessibilityServiceInfo();


        info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
        info.notificationTimeout = 100;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        // A null package list asks the system for events from every package, not only the
        // configured apps.
        info.packageNames = null;

        setServiceInfo(info);
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.e("", "Started");

        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.e("", "Created");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
