package ui.apps;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import robj.floating.notifications.R;
import robj.floating.notifications.preferences.Prefs;
import robj.floating.notifications.views.TutorialView;

import ui.BaseListActivity;
import ui.BaseSearchAdapter;

/**
 * Lists installed apps with one row of option checkboxes each. Long-pressing a checkbox shows that
 * option's tutorial card, and a full walkthrough runs after loading until it has been finished
 * once.
 */
public class AppList extends BaseListActivity implements View.OnLongClickListener {
    private AsyncTask loadTask;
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
     * Reuses the single overlay if it exists and makes it visible again; a newly created one is
     * already visible.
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
        // The overlay is sized from the root's current width and height, so this must run after
        // layout; before layout both are 0.
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView().getRootView();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(rootView.getWidth(), rootView.getHeight());
        rootView.addView(tutorialView, params);
    }

    /**
     * findViewById searches the whole activity, so each target is the first matching checkbox
     * found; at least one row must be laid out.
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
        // The blacklist target comes from the second laid-out row, not the first; bind hides that
        // box on the row whose package name is "all".
        targets.add(targetFor(getRecyclerView().getChildAt(1).findViewById(R.id.blacklist)));

        if(tutorialView == null){
            createTutorialView();
        }else{
            tutorialView.setVisibility(View.VISIBLE);
        }

        // The finish listener stores the shown flag, so showApps does not start the walkthrough
        // again.
        tutorialView.showTargets(targets, new AppList$2(this));
    }

    @Override
    public boolean onLongClick(View view) {
        // Only AppViewHolder's ten checkboxes register this listener, and targetFor covers all
        // their ids, so the target is not null here.
        showTarget(targetFor(view));

        return true;
    }

    /**
     * Maps a checkbox id to its tutorial title and text strings. Any other id returns null.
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
        return null;
    }

    @Override
    protected void loadData() {
        // Kept so onPause can cancel a load that is still running.
        loadTask = new AppList$1(this).execute();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (loadTask != null) {
            // A cancelled task does not show its result, and showApps checks isCancelled as well.
            loadTask.cancel(true);
        }
        // Per-option saves in the adapter are delayed, so pending app options are written when the
        // screen is left.
        Prefs.getInstance().saveAppsToDBIfNeeded();
    }

}
