/*
 * Receives broadcasts from extension apps and turns them into chat head notifications. The
 * constructor registers a permission-protected receiver for the Extension.EXTENSION_PACKAGE_NAME
 * action, then sends a start-service intent to each configured app flagged as an extension. When a
 * broadcast arrives from a package and extension ID that Prefs knows, with Extension.SLOT_4 set to
 * 0, postExtensionNotification reads the text, icon, flags and up to three action icons from it.
 * It then builds a notification whose tap and action intents broadcast back to the source package
 * and hands it to ChatheadHandler. The receiver stays registered on the context until
 * unregisterExtensionReceiver is called.
 */
package robj.floating.notifications.handlers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import robj.floating.notifications.Extension;
import robj.floating.notifications.models.AppObject;
import robj.floating.notifications.models.LegacyAction;
import robj.floating.notifications.preferences.Prefs;

public class ExtensionHandler {

    /**
     * Kept so that unregisterExtensionReceiver removes the same receiver instance that was
     * registered.
     */
    private BroadcastReceiver receiver;
    private Context context;
    /**
     * Keys "1" to "3" are read as action icons in postExtensionNotification, so none of these keys
     * may reuse them.
     */
    static String packageExtraKey = "0";
    private static String textExtraKey = "6";
    private static String iconExtraKey = "7";
    private static String pinnedExtraKey = "8";
    private static String stackExtraKey = "9";
    private static String readFeatureExtraKey = "10";

    /**
     * The receiver is registered before the start requests go out, so it is already in place when
     * extensions begin running.
     */
    public ExtensionHandler(Context context) {
        this.context = context;
        registerExtensionReceiver();
        startExtensionServices();
    }

    private void registerExtensionReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent content) {
                try {
                    Log.e("BroadcastReceiver", "Extension receiver triggered..");
                    // A broadcast with no action makes getAction() return null, and the equals
                    // call throws; the catch below logs it.
                    if (content.getAction().equals(Extension.EXTENSION_PACKAGE_NAME)) {
                        String sourcePackage = content.getStringExtra(packageExtraKey);
                        if (sourcePackage == null)
                            return;

                        // A missing extension ID reads as 0. A package and ID pair that Prefs does
                        // not hold is dropped silently.
                        int extensionId = content.getIntExtra(Extension.EXTENSION_ID, 0);
                        boolean hasExtension = Prefs.getInstance().hasExtension(sourcePackage, extensionId);
                        if (hasExtension) {
                            // A missing slot reads as -1. Only slot 0 posts a notification; any
                            // other value is ignored.
                            int slot = content.getIntExtra(Extension.SLOT_4, -1);
                            switch (slot) {
                                case 0:
                                    postExtensionNotification(content);
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("BroadcastReceiver", "Some error occured..");
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Extension.EXTENSION_PACKAGE_NAME);
        // Only senders holding this permission can reach the receiver. With no Handler given,
        // onReceive runs on the main thread.
        getContext().registerReceiver(receiver, filter, "robj.floating.notifications.EXTENSION", null);
    }

    /**
     * Opens the other package's context and reads "windowStateChanged" from the preferences file
     * named after that package. Returns "" when the package is not installed or the key is absent.
     */
    public String readWindowStateChanged(Context context, String packageName) {
        String windowStateChanged = "";
        try {
            Context otherContext = context.createPackageContext(packageName, 0);
            SharedPreferences pref = otherContext.getSharedPreferences(packageName, Context.MODE_PRIVATE);
            windowStateChanged = pref.getString("windowStateChanged", "");
        } catch (PackageManager.NameNotFoundException e) {
        }
        return windowStateChanged;
    }

    public void startExtensionServices() {
        List<AppObject> extensions = Prefs.getInstance().getApps();
        for (int i = 0, len = extensions.size(); i < len; i++) {
            AppObject extension = extensions.get(i);
            // Only apps with isExtension set are started. Their extensionId is sent as the extension ID.
            if (!extension.isExtension)
                continue;

            // setPackage aims each start request at that one extension package.
            Intent extensionService = new Intent("robj.floating.notifications.isExtension");
            extensionService.setPackage(extension.packageName);
            extensionService.putExtra(Extension.EXTENSION_ID, extension.extensionId);
            getContext().startService(extensionService);
        }
    }

    public void postExtensionNotification(Intent intent) {
        // A missing id reads as -1, and the same value is echoed back in every intent built below.
        long id = intent.getLongExtra(Extension.SLOT_5, -1);
        int extId = intent.getIntExtra(Extension.EXTENSION_ID, 0);
        String sourcePackage = intent.getStringExtra(packageExtraKey);
        String message = intent.getStringExtra(textExtraKey);
        String windowStateChanged = readWindowStateChanged(getContext(), sourcePackage);
        boolean pinned = intent.getBooleanExtra(pinnedExtraKey, false);
        boolean stack = intent.getBooleanExtra(stackExtraKey, false);
        boolean hasReadFeature = intent.getBooleanExtra(readFeatureExtraKey, false);
        // Null when the extra is missing, and then the notification gets no large icon.
        Bitmap icon = intent.getParcelableExtra(iconExtraKey);

        //Create content intent
        Intent notificationIntent = new Intent();
        notificationIntent.setAction(Extension.EXTENSION_PACKAGE_NAME);
        notificationIntent.setPackage(sourcePackage);
        // The tap sends slot 0 back and actions send slots 1 to 3, so the extension can tell which
        // was pressed and match it by id and extension ID.
        notificationIntent.putExtra(Extension.SLOT_4, 0);
        notificationIntent.putExtra(Extension.SLOT_5, id);
        notificationIntent.putExtra(Extension.EXTENSION_ID, extId); //Send back extension ID

        // Intents that differ only in extras count as equal, so with flags 0 a repeated request
        // code would return the earlier PendingIntent with its old extras. A time-based code
        // avoids this, and actions add i so they differ from the tap intent made in the same
        // millisecond.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context.getApplicationContext(), (int) System.currentTimeMillis(), notificationIntent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext())
                .setLargeIcon(icon)
                .setContentIntent(contentIntent)
                .setContentText(message);

        ArrayList actions = new ArrayList<>();
        // Reads at most three actions, from keys "1", "2" and "3", in order.
        for (int i = 1; i <= 3; i++) {
            try {
                // An action without an icon ends the list like a failure does.
                if (intent.getParcelableExtra(i + "") == null)
                    break;
                Intent actionIntent = new Intent();
                actionIntent.setPackage(sourcePackage);
                actionIntent.setAction(Extension.EXTENSION_PACKAGE_NAME);
                actionIntent.putExtra(Extension.SLOT_5, id);
                actionIntent.putExtra(Extension.EXTENSION_ID, extId); //Send back extension ID
                actionIntent.putExtra(Extension.SLOT_4, i);

                PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), ((int) System.currentTimeMillis() + i), actionIntent, 0);

                // Each action gets the sent icon, an empty title and its own broadcast
                // PendingIntent.
                actions.add(new LegacyAction(intent.getParcelableExtra(i + ""), "", actionPendingIntent));
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }

        AppObject extension = Prefs.getInstance().getExtension(sourcePackage, extId);
        // The pinned and stack flags from this broadcast replace the values held by the
        // AppObject.
        extension.pinned = pinned;
        extension.stack = stack;

        // Passes the built notification, the id, the updated AppObject and the collected actions
        // to the ChatheadHandler singleton.
        ChatheadHandler.getInstance().postNotificationList(builder.build(), id, extension, actions);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Unregistering a receiver that is not registered, for example on a second call, throws
     * IllegalArgumentException; it is caught and printed here.
     */
    public void unregisterExtensionReceiver() {
        try {
            getContext().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
