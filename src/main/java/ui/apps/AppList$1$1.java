package ui.apps;

import java.util.Comparator;

import robj.floating.notifications.models.AppObject;

/**
 * Orders apps by label, ignoring case. A null label throws a NullPointerException.
 */
class AppList$1$1
  implements Comparator<AppObject>
{
  final AppList$1 task;

  AppList$1$1(AppList$1 task)
  {
    this.task = task;
  }
  
  public int compareByLabel(AppObject appObject1, AppObject appObject2)
  {
    return appObject1.label.compareToIgnoreCase(appObject2.label);
  }
  
  @Override
  public int compare(AppObject appObject1, AppObject appObject2)
  {
    return compareByLabel(appObject1, appObject2);
  }
}
