package ui.changelog;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click binding for changelog_ok. The debouncing base class drops rapid repeat taps before doClick
 * runs.
 */
class Changelog$$ViewInjector$1 extends DebouncingOnClickListener
{

  Changelog$$ViewInjector$1(final Changelog$$ViewInjector injector, final Changelog changelog)
  {
    this.injector = injector;
    this.changelog = changelog;
  }

  @Override
  public void doClick(final View view)
  {
    changelog.close(view);
  }

  final Changelog$$ViewInjector injector;
  final Changelog changelog;
}
