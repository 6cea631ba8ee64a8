/*
 * Binds the move tutorial's views, looked up by id in a given source, to MoveController's
 * package-visible fields and nulls them again on reset. The Object-typed inject and reset cast
 * their target and forward to the typed overloads.
 */
package ui.tutorial;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import robj.floating.notifications.R;

public class MoveController$$ViewInjector implements Injector {

    @Override
    public void inject(Finder finder, Object target, Object source) {
        inject(finder, (MoveController) target, source);
    }

    public void inject(final Finder finder, final MoveController target, Object source) {

        // findRequiredView takes the source, the id and a description used if the view cannot be
        // found. castView then narrows the result to the field's type, here an ImageView, as it
        // does for the TextView below.
        target.chatheadImage = finder.castView(finder.findRequiredView(source, R.id.tutorial_chathead, "field 'chatheadImageView'"), R.id.tutorial_chathead, "field 'chatheadImageView'");
        target.chatheadContainer = finder.findRequiredView(source, R.id.tutorial_container, "field 'chathead'");
        target.vibrateView = finder.findRequiredView(source, R.id.tutorial_vibrate, "field 'vibrate'");
        target.pointerView = finder.findRequiredView(source, R.id.tutorial_pointer, "field 'fingerPointing'");
        target.textView = finder.castView(finder.findRequiredView(source, R.id.tutorial_text, "field 'text'"), R.id.tutorial_text, "field 'text'");
    }

    public void reset(Object target) {
        reset((MoveController) target);
    }

    public void reset(MoveController target) {

        target.chatheadImage = null;
        target.chatheadContainer = null;
        target.vibrateView = null;
        target.pointerView = null;
        target.textView = null;
    }
}
