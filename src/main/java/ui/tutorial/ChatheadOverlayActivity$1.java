package ui.tutorial;

/**
 * Posted from onCreate to start page 0 as if it had been selected.
 */
class ChatheadOverlayActivity$1 implements Runnable
{
    final ChatheadOverlayActivity activity;

    ChatheadOverlayActivity$1(ChatheadOverlayActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        activity.onPageSelected(0);
    }
}
