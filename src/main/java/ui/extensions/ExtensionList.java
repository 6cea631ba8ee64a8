/*
 * Finds installed extensions and lists them. loadData starts a LoadExtensionsTask, which marks the
 * list as loading, runs loadExtensions on a background thread, hands the sorted result to the
 * adapter on the main thread, and then shows either the no-extensions layout or the
 * more-extensions button. loadExtensions asks the package manager for services and broadcast
 * receivers that answer one action and builds an Extension from each component's metadata. The
 * paused flag is set in onPause and cleared in onResume, so a load that finishes while the
 * activity is paused leaves the list untouched.
 */
package ui.extensions;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import robj.floating.notifications.R;
import robj.floating.notifications.preferences.Prefs;

import ui.BaseListActivity;
import ui.BaseSearchAdapter;

public class ExtensionList extends BaseListActivity implements View.OnClickListener {

    TextView moreExtButton;
    LinearLayout noExtLayout;

    /**
     * The more button, the no-extensions layout and btnNoExt all land here and open a store
     * search; if starting it throws, a toast is shown instead.
     */
    @Override
    public void onClick(View v) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=floating+notificaations+extensions+floatifications"));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY
                    | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET); startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Unable to launch Google Play store, is it installed?", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Written by onPause and onResume and read by showExtensions in onPostExecute, all on the main
     * thread.
     */
    boolean paused;

    final ArrayList loadExtensions() {
        ArrayList<Extension> itemExtensions = new ArrayList<Extension>();

        Intent intent = new Intent();
        intent.setAction("robj.floating.notifications.isExtension");
        List<ResolveInfo> r = getPackageManager().queryIntentServices(intent, 0);
        // Services and receivers that answer the action share one list, with services first.
        r.addAll(getPackageManager().queryBroadcastReceivers(intent, 0));

        final int extensionCount = r.size();
        PackageManager pm = getPackageManager();

        Log.e("SIZE", "" + extensionCount);
        
        for (int i = 0; i < extensionCount; i++) {
            String settings = null;
            String pkg = null;
            String label = null;
            String desc = null;
            int id = -1;

            try {
                try {
                    // A ResolveInfo from the service query carries serviceInfo; receiver results
                    // carry activityInfo instead, which the else branch reads.
                    if (r.get(i).serviceInfo != null) {
                        pkg = r.get(i).serviceInfo.packageName;
                        ComponentName n = new ComponentName(
                                r.get(i).serviceInfo.packageName,
                                r.get(i).serviceInfo.name);
                        ServiceInfo si = pm.getServiceInfo(n, PackageManager.GET_META_DATA);
                        // If the component has no metadata bundle, this read throws a
                        // NullPointerException that the outer catch takes, and the extension is
                        // left out.
                        settings = si.metaData.getString("settingsActivity");
                        label = si.metaData.getString("label");
                        desc = si.metaData.getString("desc");
                        // Bundle.getInt gives 0 for a missing id key, so -1 remains only when the
                        // lookup fails before this line.
                        id = si.metaData.getInt("id");
                    } else {
                        pkg = r.get(i).activityInfo.packageName;
                        ComponentName n = new ComponentName(
                                r.get(i).activityInfo.packageName,
                                r.get(i).activityInfo.name);
                        Bundle b = pm.getReceiverInfo(n,PackageManager.GET_META_DATA).metaData;
                        settings = b.getString("settingsActivity");
                        label = b.getString("label");
                        desc = b.getString("desc");
                        id = b.getInt("id");
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // Keep whatever was read so far and still list the extension
                }
                // desc and label get a fallback, as the sort and the search read the label;
                // settings may stay null.
                if (desc == null) {
                    desc = getResources().getString(R.string.noDesc);
                }
                if (label == null) {
                    label = pkg;
                }
                // A receiver whose metadata holds only label gets id 0, the noDesc text and a null
                // settings activity here.
                Extension extension = new Extension(id, pkg, label, desc, settings);

                // Enabled when the app list from Prefs already holds an equal object, found by
                // indexOf and so by the objects' equals.
                extension.enabled = Prefs.getInstance().getApps().indexOf(extension) > -1;

                itemExtensions.add(extension);
            } catch (Exception e) {
                // Any other failure for one component drops just that extension, and the loop goes
                // on.
                e.printStackTrace();
            }
        }
        // Sorts by label, case-sensitively.
        Collections.sort(itemExtensions);
        return itemExtensions;
    }

    @Override
    protected int getLayout() {
        return R.layout.extensions;
    }

    @Override
    protected void loadData() {
        new LoadExtensionsTask(this).execute();
    }

    @Override
    protected BaseSearchAdapter createAdapter() {
        return newExtensionAdapter();
    }

    @Override
    protected int getEmptyTextResId() {
        return R.string.home_title_extensions;
    }

    protected ExtensionAdapter newExtensionAdapter() {
        return new ExtensionAdapter(this);
    }
    
    @Override
    public void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);
        // moreExtButton and noExtLayout are bound during super.onCreate, so these calls must come
        // after it.
        moreExtButton.setOnClickListener(this);
        noExtLayout.setOnClickListener(this);
        findViewById(R.id.btnNoExt).setOnClickListener(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // ExtensionAdapter passes each checkbox change to Prefs straight away; here the activity
        // asks Prefs to save them if needed.
        Prefs.getInstance().saveAppsToDBIfNeeded();
        paused = true;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    static class LoadExtensionsTask extends AsyncTask
    {

        LoadExtensionsTask(final ExtensionList activity)
        {
            this.activity = activity;
        }

        protected ArrayList loadInBackground(final Object... params)
        {
            // Runs on a background thread, so loadExtensions must not touch views.
            return activity.loadExtensions();
        }

        protected void showExtensions(final ArrayList list)
        {
            // The list is no longer updated once the activity has been paused
            if (!activity.paused)
            {
                try
                {
                    // setItems comes first so that getItemCount below counts the new list.
                    activity.getAdapter().setItems(list);
                    activity.setLoading(false);
                    if (activity.getAdapter().getItemCount() == 0)
                    {
                        // With no extensions the generic empty view is hidden, so only the
                        // no-extensions layout shows.
                        activity.emptyView.setVisibility(View.GONE);
                        activity.noExtLayout.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        activity.moreExtButton.setVisibility(View.VISIBLE);
                    }
                }
                catch (final Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected Object doInBackground(final Object[] params)
        {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(final Object result)
        {
            showExtensions((ArrayList)result);
        }

        @Override
        protected void onPreExecute()
        {
            // Runs on the main thread before doInBackground, so the loading state shows while the
            // query runs.
            activity.setLoading(true);
        }

        final ExtensionList activity;
    }
}
