/*
 * Binds the tutorial overlay's pager, title and next button into a ChatheadOverlayActivity and
 * routes clicks on that button to the activity's next method. Reset clears the three fields but
 * leaves the click listener on the view.
 */
package ui.tutorial;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;
import butterknife.internal.DebouncingOnClickListener;

import robj.floating.notifications.R;

public class ChatheadOverlayActivity$$ViewInjector<T extends ChatheadOverlayActivity> implements Injector<T>
{
    public void inject(Finder finder, final T target, Object source)
    {
        target.viewPager = finder.castView(finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'"), R.id.viewpager, "field 'viewPager'");
        target.title = finder.castView(finder.findRequiredView(source, R.id.tutorial_title, "field 'title'"), R.id.tutorial_title, "field 'title'");
        // The button view is looked up once and used for both the field and the click listener. It
        // is required, so injection fails if it is absent.
        View view = finder.findRequiredView(source, R.id.btn_next, "field 'btnNext' and method 'next'");
        target.nextButton = finder.castView(view, R.id.btn_next, "field 'btnNext'");
        view.setOnClickListener(new NextClickListener(this, target));
    }

    public void reset(T target)
    {
        target.viewPager = null;
        target.title = null;
        target.nextButton = null;
    }

    /**
     * ButterKnife's debouncing listener drops rapid repeat clicks, so next does not run twice for
     * one quick double tap.
     */
    static class NextClickListener extends DebouncingOnClickListener
    {
        final ChatheadOverlayActivity$$ViewInjector injector;
        final ChatheadOverlayActivity activity;

        NextClickListener(ChatheadOverlayActivity$$ViewInjector injector, ChatheadOverlayActivity activity)
        {
            this.injector = injector;
            this.activity = activity;
        }

        @Override
        public void doClick(View view)
        {
            activity.next(view);
        }
    }
}
