package ui.extensions;

import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;

/**
 * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker, so
 * loadExtensions stays off the UI thread.
 */
class ExtensionList$1 extends AsyncTask
{

    ExtensionList$1(final ExtensionList activity)
    {
        this.activity = activity;
    }

    protected ArrayList loadInBackground(final Object... params)
    {
        return activity.loadExtensions();
    }

    protected void showExtensions(final ArrayList list)
    {
        // The list is no longer updated once the activity has been paused
        if (!activity.paused)
        {
            try
            {
                ((ExtensionAdapter)activity.getAdapter()).setItems(list);
                activity.setLoading(false);
                // An empty list swaps the generic empty view for noExtLayout. Otherwise only the
                // more-extensions button is shown.
                if (((ExtensionAdapter)activity.getAdapter()).getItemCount() == 0)
                {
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
        activity.setLoading(true);
    }

    final ExtensionList activity;
}
