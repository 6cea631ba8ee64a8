/*
 * A PagerAdapter over four tutorial views, inflated once up front and reused, so pages keep their
 * state when the pager drops and re-adds them. Controllers are created lazily in instantiateItem
 * and stored so that a controller's index equals its page index. Show, hide and refresh calls for
 * a page with no controller do nothing.
 */
package ui.tutorial;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import robj.floating.notifications.R;

public class ChatheadOverlayAdapter extends PagerAdapter {

    private Context context;

    private OnAnimationFinishedListener listener;

    private ArrayList<View> views = new ArrayList<>();
    /**
     * Holds at most three controllers. The last page never gets one, so show and hide for it do
     * nothing.
     */
    private ArrayList<BaseTutorialController> controllers = new ArrayList<>();

    public ChatheadOverlayAdapter(Context context, OnAnimationFinishedListener listener) {
        this.context = context;
        this.listener = listener;
        views.add(LayoutInflater.from(context).inflate(R.layout.tutorial_listener, null));
        views.add(LayoutInflater.from(context).inflate(R.layout.tutorial_move, null));
        views.add(LayoutInflater.from(context).inflate(R.layout.tutorial_peek, null));
        views.add(LayoutInflater.from(context).inflate(R.layout.tutorial_other, null));
    }

    public void refreshListener() {

        if (!controllers.isEmpty()) {

            ((ListenerController) controllers.get(0)).updateState();
        }
    }

    public void showController(int pos) {

        if (pos < controllers.size()) {

            controllers.get(pos).show();
        }
    }

    public void hideController(int pos) {

        if (pos < controllers.size()) {

            controllers.get(pos).hide();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((View) object);
    }

    @Override
    public int getCount() {

        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);

        switch (position) {
            case 0:
                if (controllers.isEmpty()) {

                    controllers.add(new ListenerController(context, view, listener));
                }
                break;
            case 1:
                // A controller is added only when all earlier ones exist, which keeps the list
                // index equal to the page index. If page 2 were instantiated before page 1, it
                // would get no controller until it is instantiated again.
                if (controllers.size() == position) {

                    controllers.add(new MoveController(context, view, listener));
                }
                break;
            case 2:
                if (controllers.size() == position) {

                    controllers.add(new PeekController(context, view, listener));
                }
                break;
        }

        // The same view instance is added back each time, so destroyItem must remove it before the
        // pager instantiates that page again.
        container.addView(view, 0);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        return view == object;
    }

    /**
     * Callback for when an animation has finished
     */
    public interface OnAnimationFinishedListener {

        void onAnimationFinished();
    }
}
