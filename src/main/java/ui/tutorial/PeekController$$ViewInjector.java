/*
 * Binds the peek tutorial's six views, found by id in a given source, to PeekController's
 * package-visible fields and nulls them all on reset. The Object-typed inject and reset cast their
 * target to PeekController and forward to the typed overloads.
 */
package ui.tutorial;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import robj.floating.notifications.R;

public class PeekController$$ViewInjector implements Injector {

    @Override
    public void inject(Finder finder, Object target, Object source) {
        inject(finder, (PeekController) target, source);
    }

    public void inject(final Finder finder, final PeekController target, Object source) {

        // Each lookup requires the view to exist and passes a description for the error. The three
        // chathead ids are cast to ImageView and the text id to TextView, while the container and
        // the pointer stay plain Views.
        target.chathead1 = finder.castView(finder.findRequiredView(source, R.id.tutorial_chathead_1, "field 'chathead1'"), R.id.tutorial_chathead_1, "field 'chathead1'");
        target.chatheadContainer = finder.findRequiredView(source, R.id.tutorial_container, "field 'chathead'");
        target.pointerView = finder.findRequiredView(source, R.id.tutorial_pointer, "field 'fingerPointing'");
        target.textView = finder.castView(finder.findRequiredView(source, R.id.tutorial_text, "field 'text'"), R.id.tutorial_text, "field 'text'");
        target.chathead2 = finder.castView(finder.findRequiredView(source, R.id.tutorial_chathead_2, "field 'chathead2'"), R.id.tutorial_chathead_2, "field 'chathead2'");
        target.chathead3 = finder.castView(finder.findRequiredView(source, R.id.tutorial_chathead_3, "field 'chathead3'"), R.id.tutorial_chathead_3, "field 'chathead3'");
    }

    public void reset(Object target) {
        reset((PeekController) target);
    }

    public void reset(PeekController target) {

        target.chathead1 = null;
        target.chatheadContainer = null;
        target.pointerView = null;
        target.textView = null;
        target.chathead2 = null;
        target.chathead3 = null;
    }
}
