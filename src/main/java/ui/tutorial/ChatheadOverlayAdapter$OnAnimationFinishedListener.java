package ui.tutorial;

/**
 * Callback for when an animation has finished
 */
public interface ChatheadOverlayAdapter$OnAnimationFinishedListener {

    /**
     * Fired through notifyFinished. The activity uses it to relabel the next button.
     */
    void onAnimationFinished();
}
