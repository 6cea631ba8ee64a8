/*
 * Binds ContactActivity's views: inject takes the list from the platform list id and hooks the
 * get_involvd button to a listener that calls getInvolvd, while reset clears only the list field.
 * The untyped overloads cast the target and forward to the typed ones.
 */
package ui.contact;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import robj.floating.notifications.R;

public class ContactActivity$$ViewInjector
    implements ButterKnife.Injector
{

    @Override
    public void inject(final ButterKnife.Finder finder, final Object target, final Object source)
    {
        inject(finder, (ContactActivity)target, source);
    }

    public void inject(final ButterKnife.Finder finder, final ContactActivity contactActivity, final Object obj)
    {
        contactActivity.list = finder.castView(finder.findRequiredView(obj, android.R.id.list, "field 'list'"), android.R.id.list, "field 'list'");
        ((View)finder.findRequiredView(obj, R.id.get_involvd, "method 'getInvolvd'")).setOnClickListener(new GetInvolvedClickListener(this, contactActivity));
    }

    public void reset(final Object obj)
    {
        reset((ContactActivity)obj);
    }

    public void reset(final ContactActivity contactActivity)
    {
        contactActivity.list = null;
    }

    /**
     * ButterKnife's debouncing base class filters rapid repeat taps and only then calls doClick,
     * which forwards the click to the activity.
     */
    static class GetInvolvedClickListener extends DebouncingOnClickListener
    {

        GetInvolvedClickListener(final ContactActivity$$ViewInjector injector, final ContactActivity contactActivity)
        {
            this.injector = injector;
            this.contactActivity = contactActivity;
        }

        @Override
        public void doClick(final View view)
        {
            contactActivity.getInvolvd(view);
        }

        final ContactActivity$$ViewInjector injector;
        final ContactActivity contactActivity;
    }
}
