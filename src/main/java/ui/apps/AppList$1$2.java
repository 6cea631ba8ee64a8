package ui.apps;

/**
 * showTutorial reads laid-out rows, so this runs 500 ms after the items are set.
 */
class AppList$1$2
  implements Runnable
{
  final AppList$1 task;

  AppList$1$2(AppList$1 task)
  {
    this.task = task;
  }
  
  @Override
  public void run()
  {
    task.activity.showTutorial();
  }
}
