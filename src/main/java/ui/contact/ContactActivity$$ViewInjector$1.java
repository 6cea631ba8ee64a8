package ui.contact;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click binding for get_involvd. The debouncing base class drops rapid repeat taps before
 * getInvolvd is reached.
 */
class ContactActivity$$ViewInjector$1 extends DebouncingOnClickListener
{

  ContactActivity$$ViewInjector$1(final ContactActivity$$ViewInjector injector, final ContactActivity contactActivity)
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
