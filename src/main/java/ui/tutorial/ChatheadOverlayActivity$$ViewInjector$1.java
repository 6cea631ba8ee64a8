package ui.tutorial;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Forwards clicks on the next button to the activity's next().
 */
class ChatheadOverlayActivity$$ViewInjector$1 extends DebouncingOnClickListener
{
    final ChatheadOverlayActivity$$ViewInjector injector;
    final ChatheadOverlayActivity activity;

    ChatheadOverlayActivity$$ViewInjector$1(ChatheadOverlayActivity$$ViewInjector injector, ChatheadOverlayActivity activity)
    {
        this.injector = injector;
        this.activity = activity;
    }

    @Override
    public void doClick(View view)
    {
        // The view argument is passed through unchanged.
        activity.next(view);
    }
}
