package ui.apps;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;

import robj.floating.notifications.R;
import robj.floating.notifications.models.AppObject;
import robj.floating.notifications.preferences.Prefs;
import robj.floating.notifications.utils.AppUtils;

/**
 * Raw AsyncTask: the background result is an ArrayList of AppObject, cast back in onPostExecute.
 */
class AppList$1
  extends AsyncTask
{
  final AppList activity;

  AppList$1(AppList activity)
  {
    this.activity = activity;
  }
  
  @Override
  protected void onPreExecute()
  {
    ((AppRecyclerAdapter)activity.getAdapter()).clear();
    activity.setLoading(true);
  }
  
  @Override
  protected Object doInBackground(Object[] objects)
  {
    return loadAppsInBackground(objects);
  }
  
  @Override
  protected void onPostExecute(Object o)
  {
    showApps((ArrayList)o);
  }
  
  /**
   * Runs off the UI thread, so it must not touch views.
   */
  protected ArrayList loadAppsInBackground(Object... params)
  {
    ArrayList appList = AppUtils.getInstalledApps();
    AppUtils.addSystemUi(appList);
    AppUtils.removeDuplicates(appList);
    
    // sort by label
    Collections.sort(appList, new AppList$1$1(this));
    // The entry added by addAllApps is added after sorting, so it is not ordered by label.
    AppUtils.addAllApps(appList);
    return appList;
  }
  
  protected void showApps(ArrayList<AppObject> appList)
  {
    // Drops the result if onPause cancelled the load.
    if (isCancelled()) {
      return;
    }
    if (appList.size() == 0)
    {
      activity.emptyView.setText(R.string.no_apps);
    }
    else
    {
      // Once there are items, an empty list can only come from filtering, hence the search
      // message.
      activity.emptyView.setText(R.string.no_app_search_results);
      ((AppRecyclerAdapter)activity.getAdapter()).setItems(appList);
      if (!Prefs.getInstance().isAppListTutorialShown()) {
        // Delayed so the rows exist when the tutorial looks them up.
        activity.emptyView.postDelayed(new AppList$1$2(this), 500L);
      }
    }
    activity.setLoading(false);
  }
}
