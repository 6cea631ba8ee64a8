package ui.apps;

import robj.floating.notifications.preferences.Prefs;
import robj.floating.notifications.views.TutorialView;

/**
 * Runs when the walkthrough ends and stores the flag that stops later loads from showing it again.
 */
class AppList$2
  implements TutorialView.OnFinishListener
{
  final AppList activity;

  AppList$2(AppList activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onFinish()
  {
    Prefs.getInstance().setAppListTutorialShown(true);
  }
}
