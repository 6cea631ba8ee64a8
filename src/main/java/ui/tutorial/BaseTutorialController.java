/*
 * Base for the controller of one tutorial page. It keeps the page view through BaseController,
 * forwards finished animations to the optional listener, and requires show and hide hooks that the
 * adapter calls as pages change.
 */
package ui.tutorial;

import android.content.Context;
import android.view.View;

import base.BaseController;

public abstract class BaseTutorialController extends BaseController {

    private ChatheadOverlayAdapter.OnAnimationFinishedListener listener;

    public BaseTutorialController(Context context, View view, ChatheadOverlayAdapter.OnAnimationFinishedListener listener) {
        super(context, view);
        this.listener = listener;
    }

    public void notifyFinished() {
        if (listener != null)
            listener.onAnimationFinished();
    }

    public abstract void show();

    public abstract void hide();
}
