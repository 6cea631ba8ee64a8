/*
 * Shows the installed apps as a searchable list of rows with option checkboxes, and walks the user
 * through a tutorial overlay that points at those checkboxes. loadData starts LoadAppsTask, which
 * clears the adapter, builds and sorts the app list on a worker thread, then fills the adapter.
 * While the Prefs tutorial flag is unset, the task also posts showTutorial half a second later.
 * showTutorial and a long press on a checkbox both build targets through targetFor and draw them
 * on one overlay that is added once and then reused. The flag is set only when that overlay
 * reports it has finished, and onPause cancels any running load and asks Prefs to save the apps.
 */
package ui.apps;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import robj.floating.notifications.R;
import robj.floating.notifications.models.AppObject;
import robj.floating.notifications.preferences.Prefs;
import robj.floating.notifications.utils.AppUtils;
import robj.floating.notifications.views.TutorialView;

import ui.BaseListActivity;
import ui.BaseSearchAdapter;

/**
 * The activity is the long-click listener handed to the adapter, so a long press on any option
 * checkbox in any row comes back here.
 */
public class AppList extends BaseListActivity implements View.OnLongClickListener {
    /**
     * Keeps the last started load so onPause can cancel it; it stays set after the task ends, and
     * cancel on a finished AsyncTask has no effect.
     */
    private AsyncTask loadTask;
    /**
     * Created on first use and then reused; later calls make it visible again instead of adding a
     * second overlay.
     */
    TutorialView tutorialView;

    @Override
    protected BaseSearchAdapter createAdapter() {
        return createRecyclerAdapter();
    }

    protected AppRecyclerAdapter createRecyclerAdapter() {
        return new AppRecyclerAdapter(this, this);
    }

    @Override
    protected int getEmptyTextResId() {
        return R.string.loading_apps;
    }

    /**
     * Explains one checkbox. targetFor returns null for ids outside its list, and that null is
     * passed on to setTarget unchanged.
     */
    private void showTarget(TutorialView.Target target){
        if (tutorialView == null) {
            createTutorialView();
        } else {
            tutorialView.setVisibility(View.VISIBLE);
        }
        tutorialView.setTarget(target);
    }

    // Adds the tutorial overlay on top of the whole window
    private void createTutorialView() {
        tutorialView = new TutorialView(this);
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView().getRootView();
        // The size is read from the root view once, at creation; before layout getWidth and
        // getHeight return 0.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(rootView.getWidth(), rootView.getHeight());
        rootView.addView(tutorialView, params);
    }

    /**
     * Builds ten targets in the order the overlay walks them. findViewById returns the first
     * matching view in the window, so the first nine come from the topmost row that has those ids.
     */
    final void showTutorial(){
        ArrayList<TutorialView.Target> targets = new ArrayList<>();
        targets.add(targetFor(findViewById(R.id.off_on)));
        targets.add(targetFor(findViewById(R.id.pin)));
        targets.add(targetFor(findViewById(R.id.screenon)));
        targets.add(targetFor(findViewById(R.id.stack)));
        targets.add(targetFor(findViewById(R.id.app_icon)));
        targets.add(targetFor(findViewById(R.id.headsup)));
        targets.add(targetFor(findViewById(R.id.chathead)));
        targets.add(targetFor(findViewById(R.id.extended)));
        targets.add(targetFor(findViewById(R.id.action_buttons)));
        // The blacklist target comes from child index 1, the second attached row, because a row
        // bound to the "all" entry hides its blacklist box; this needs at least two attached rows.
        targets.add(targetFor(getRecyclerView().getChildAt(1).findViewById(R.id.blacklist)));

        if(tutorialView == null){
            createTutorialView();
        }else{
            tutorialView.setVisibility(View.VISIBLE);
        }

        // The finish listener only marks the tutorial as shown in Prefs.
        tutorialView.showTargets(targets, new TutorialFinishListener(this));
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning true consumes the long press, so the checkbox does not also get a click and
        // toggle.
        showTarget(targetFor(view));

        return true;
    }

    /**
     * Maps a checkbox id to its title and text strings; the view itself is kept as the spot to
     * highlight.
     */
    public TutorialView.Target targetFor(View target){
        switch (target.getId()) {
            case R.id.off_on:
                return new TutorialView.Target(target, R.string.offon_title, R.string.offon_text);
            case R.id.blacklist:
                return new TutorialView.Target(target, R.string.blacklist_title, R.string.blacklist_text);
            case R.id.pin:
                return new TutorialView.Target(target, R.string.pin_title, R.string.pin_text);
            case R.id.screenon:
                return new TutorialView.Target(target, R.string.screenon_title, R.string.screenon_text);
            case R.id.stack:
                return new TutorialView.Target(target, R.string.stack_title, R.string.stack_text);
            case R.id.app_icon:
                return new TutorialView.Target(target, R.string.app_icon_title, R.string.app_icon_text);
            case R.id.headsup:
                return new TutorialView.Target(target, R.string.headsup_title, R.string.headsup_text);
            case R.id.chathead:
                return new TutorialView.Target(target, R.string.chathead_title, R.string.chathead_text);
            case R.id.extended:
                return new TutorialView.Target(target, R.string.extended_title, R.string.extended_text);
            case R.id.action_buttons:
                return new TutorialView.Target(target, R.string.action_buttons_title, R.string.action_buttons_text);
        }
        // Any other id, such as the icon or name, gives null.
        return null;
    }

    @Override
    protected void loadData() {
        // execute() is called with no arguments; the task ignores its parameters.
        loadTask = new LoadAppsTask(this).execute();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (loadTask != null) {
            // true allows the worker thread to be interrupted; after cancel AsyncTask calls
            // onCancelled instead of onPostExecute, so the cleared rows stay empty until the next
            // load.
            loadTask.cancel(true);
        }
        Prefs.getInstance().saveAppsToDBIfNeeded();
    }

    /**
     * Raw AsyncTask: onPreExecute and onPostExecute run on the main thread, doInBackground on a
     * worker thread. It holds the activity for as long as it lives.
     */
    static class LoadAppsTask
        extends AsyncTask
    {
        final AppList activity;

        LoadAppsTask(AppList activity)
        {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute()
        {
            // Clears the old rows before the worker thread starts filling the new list.
            activity.getAdapter().clear();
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
         * Runs on the worker thread and touches no views; each AppUtils step changes the same list
         * in place.
         */
        protected ArrayList loadAppsInBackground(Object... params)
        {
            ArrayList appList = AppUtils.getInstalledApps();
            AppUtils.addSystemUi(appList);
            AppUtils.removeDuplicates(appList);

            // sort by label
            Collections.sort(appList, new LabelComparator(this));
            // This runs after the sort, so whatever addAllApps puts into the list is not reordered
            // by it.
            AppUtils.addAllApps(appList);
            return appList;
        }

        protected void showApps(ArrayList<AppObject> appList)
        {
            // Returning here also skips setLoading(false).
            if (isCancelled()) {
                return;
            }
            // An empty load shows no_apps. Otherwise the empty text switches to
            // no_app_search_results, so a later search that matches nothing says that rather than
            // still saying the apps are loading.
            if (appList.size() == 0)
            {
                activity.emptyView.setText(R.string.no_apps);
            }
            else
            {
                activity.emptyView.setText(R.string.no_app_search_results);
                activity.getAdapter().setItems(appList);
                if (!Prefs.getInstance().isAppListTutorialShown()) {
                    // Posting on emptyView runs showTutorial on the main thread after 500 ms, once
                    // the rows set just above can be laid out for the targets.
                    activity.emptyView.postDelayed(new ShowTutorialRunnable(this), 500L);
                }
            }
            activity.setLoading(false);
        }

        static class LabelComparator
            implements Comparator<AppObject>
        {
            final LoadAppsTask task;

            LabelComparator(LoadAppsTask task)
            {
                this.task = task;
            }

            public int compareByLabel(AppObject appObject1, AppObject appObject2)
            {
                // Case is ignored, so "apple" sorts before "Banana" although plain compareTo would
                // put 'B' first; a null label throws.
                return appObject1.label.compareToIgnoreCase(appObject2.label);
            }

            @Override
            public int compare(AppObject appObject1, AppObject appObject2)
            {
                return compareByLabel(appObject1, appObject2);
            }
        }

        static class ShowTutorialRunnable
            implements Runnable
        {
            final LoadAppsTask task;

            ShowTutorialRunnable(LoadAppsTask task)
            {
                this.task = task;
            }

            @Override
            public void run()
            {
                // Reaches the activity through the task it belongs to.
                task.activity.showTutorial();
            }
        }
    }

    static class TutorialFinishListener
        implements TutorialView.OnFinishListener
    {
        final AppList activity;

        TutorialFinishListener(AppList activity)
        {
            this.activity = activity;
        }

        @Override
        public void onFinish()
        {
            // Only the Prefs flag is set; the stored activity is not used.
            Prefs.getInstance().setAppListTutorialShown(true);
        }
    }
}
