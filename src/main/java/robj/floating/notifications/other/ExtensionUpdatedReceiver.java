/*
 * Restarts a registered extension's service when its package is changed or replaced. The stored
 * extension list is split on the semicolon separator into entries, and the first comma-separated
 * field of each entry is compared with the package named in the broadcast.
 */
package robj.floating.notifications.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import robj.floating.notifications.Global;

public class ExtensionUpdatedReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    Log.d("ExtensionPackageUpdate", "Package updated..");
    String action = intent.getAction();

    // Registered extensions
    String extensions = Global.getExtensions(context);

    if (Intent.ACTION_PACKAGE_CHANGED.equals(action)
        || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
      Log.d("ExtensionPackageUpdate", "Package updated..");
      // For a data URI of the form package:name, the scheme-specific part is the bare package
      // name.
      String packageName = intent.getData().getSchemeSpecificPart();

      // Look for the updated package among the registered extensions
      if (!TextUtils.isEmpty(packageName) || extensions.contains(packageName)) {
        String[] extensionsArray = extensions.split(Global.SEPARATOR_SEMICOLON);
        for (int i = 0, size = extensionsArray.length; i < size; i++) {
          // For an entry such as pkg.one,x the first field is pkg.one; only an exact match counts,
          // not a prefix.
          if (extensionsArray[i].split(Global.SEPARATOR_COMMA)[0].equals(packageName)) {
            // Restart the extension's service
            Intent extensionIntent = new Intent("robj.floating.notifications.isExtension");
            extensionIntent.setPackage(packageName);
            context.startService(extensionIntent);
            Log.d("ExtensionPackageUpdate", "Package " + packageName + " extension restarted..");
            // Setting i to size ends the loop after the first match, so each broadcast starts at
            // most one service.
            i = size;
          }
        }
      }
    }
  }
}
