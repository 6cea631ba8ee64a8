package ui.apps;

import android.view.View;
import android.widget.CheckBox;

import robj.floating.notifications.models.AppObject;

/**
 * Click handler shared by all checkboxes in one row, with the row position fixed at bind time.
 */
class AppRecyclerAdapter$1
  implements View.OnClickListener
{
  final AppRecyclerAdapter adapter;
  final int position;

  AppRecyclerAdapter$1(AppRecyclerAdapter adapter, int position)
  {
    this.adapter = adapter;
    this.position = position;
  }
  
  @Override
  public void onClick(View view)
  {
    // The row whose package name is "all" applies the change to every item.
    if (((AppObject) adapter.getItem(position)).packageName.equals("all")) {
      // isChecked already holds the new value, because CompoundButton toggles before the click
      // listener runs.
      adapter.setAllItemOptions(view.getId(), ((CheckBox)view).isChecked());
    } else {
      adapter.setItemOption(view.getId(), position, ((CheckBox)view).isChecked());
    }
  }
}
