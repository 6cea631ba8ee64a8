/*
 * A full-screen tutorial that pages through overlay views with a next button. Each page may have a
 * controller in ChatheadOverlayAdapter. Page selection, pause and resume tell the adapter which
 * controller to show or hide, and controllers report back through onAnimationFinished to reset the
 * button label. Pressing past the last page stores the tutorial_show preference and finishes, and
 * each finish also triggers an update check.
 */
package ui.tutorial;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import robj.floating.notifications.R;
import robj.floating.notifications.utils.PrefUtils;
import robj.floating.notifications.utils.UpdateUtils;

public class ChatheadOverlayActivity extends Activity
        implements ViewPager.OnPageChangeListener, ChatheadOverlayAdapter.OnAnimationFinishedListener {

    private ChatheadOverlayAdapter adapter;

    ViewPager viewPager;

    TextView title;

    Button nextButton;

    private void goToNext() {

        // With four pages, pressing on page 0 moves to page 1 and the label reads skip until that
        // page's animation ends. Reaching page 3 shows got it at once, and pressing on page 3 ends
        // the tutorial.
        if (viewPager.getCurrentItem() < adapter.getCount() - 1) {

            int current = viewPager.getCurrentItem() + 1;
            viewPager.setCurrentItem(current);
            nextButton.setText(R.string.skip);

            if (current == adapter.getCount() - 1) {

                nextButton.setText(R.string.got_it);
            }

        } else {

            PrefUtils.setBooleanPref("tutorial_show", true);
            finish();
        }
    }

    @Override
    public void onAnimationFinished() {

        // Runs when a controller's animation ends. Pages before the last offer next, and the last
        // page offers got it.
        if (viewPager.getCurrentItem() < adapter.getCount() - 1) {

            nextButton.setText(R.string.next);
        } else {

            nextButton.setText(R.string.got_it);
        }
    }

    @Override
    public void finish() {
        super.finish();
        UpdateUtils.checkForUpdate(this);
    }

    public void next(View view) {

        goToNext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_overlay);

        ButterKnife.inject(this);

        adapter = new ChatheadOverlayAdapter(this, this);
        viewPager.setAdapter(adapter);

        viewPager.setOnPageChangeListener(this);
        // The pager does not report its starting page as selected, so page 0 is selected by hand.
        // This is done in a task posted to the view's queue rather than run inline.
        viewPager.postDelayed(new SelectFirstPageTask(this), 1);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        adapter.showController(position);

        // A forward move to page 2 or later hides the page before it, a move back the page after it.
        if (position > 1) {
            adapter.hideController(position - 1);
        }
        adapter.hideController(position + 1);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the current page's controller while the activity is paused; onResume shows it
        // again.
        adapter.hideController(viewPager.getCurrentItem());
    }

    @Override
    public void onResume() {
        super.onResume();

        adapter.showController(viewPager.getCurrentItem());
        // Rechecks the first page, since its settings button may have just sent the user to system
        // settings.
        adapter.refreshListener();
    }

    static class SelectFirstPageTask implements Runnable
    {
        final ChatheadOverlayActivity activity;

        SelectFirstPageTask(ChatheadOverlayActivity activity)
        {
            this.activity = activity;
        }

        public void run()
        {
            activity.onPageSelected(0);
        }
    }
}
