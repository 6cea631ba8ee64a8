/*
 * Fills AppViewHolder's twelve view fields from a row view: inject looks up each id in the source
 * through ButterKnife's Finder, casts the view to the field's type and assigns it. reset sets all
 * twelve fields back to null. AppViewHolder's constructor calls ButterKnife.inject, which runs
 * this class, before it uses any field.
 */
package ui.apps;

import butterknife.ButterKnife;

import robj.floating.notifications.R;

public class AppViewHolder$$ViewInjector
  implements ButterKnife.Injector<AppViewHolder>
{
  /**
   * findRequiredView fails when an id is missing from the source, so app_row must contain all
   * twelve ids; the quoted strings only name the field in that failure message.
   */
  public void inject(ButterKnife.Finder finder, AppViewHolder holder, Object source)
  {
    holder.icon = finder.castView(finder.findRequiredView(source, R.id.icon, "field 'icon'"), R.id.icon, "field 'icon'");
    // The field names do not always match the ids: name fills nameText, extended fills expanded,
    // pin fills persistent and action_buttons fills action.
    holder.nameText = finder.castView(finder.findRequiredView(source, R.id.name, "field 'name'"), R.id.name, "field 'name'");
    holder.offOn = finder.castView(finder.findRequiredView(source, R.id.off_on, "field 'offOn'"), R.id.off_on, "field 'offOn'");
    holder.expanded = finder.castView(finder.findRequiredView(source, R.id.extended, "field 'expanded'"), R.id.extended, "field 'expanded'");
    holder.stack = finder.castView(finder.findRequiredView(source, R.id.stack, "field 'stack'"), R.id.stack, "field 'stack'");
    holder.appIcon = finder.castView(finder.findRequiredView(source, R.id.app_icon, "field 'appIcon'"), R.id.app_icon, "field 'appIcon'");
    holder.screenOn = finder.castView(finder.findRequiredView(source, R.id.screenon, "field 'screenOn'"), R.id.screenon, "field 'screenOn'");
    holder.persistent = finder.castView(finder.findRequiredView(source, R.id.pin, "field 'persistant'"), R.id.pin, "field 'persistant'");
    holder.chathead = finder.castView(finder.findRequiredView(source, R.id.chathead, "field 'chathead'"), R.id.chathead, "field 'chathead'");
    holder.headsUp = finder.castView(finder.findRequiredView(source, R.id.headsup, "field 'headsUp'"), R.id.headsup, "field 'headsUp'");
    holder.blacklist = finder.castView(finder.findRequiredView(source, R.id.blacklist, "field 'blacklist'"), R.id.blacklist, "field 'blacklist'");
    holder.action = finder.castView(finder.findRequiredView(source, R.id.action_buttons, "field 'action'"), R.id.action_buttons, "field 'action'");
  }
  
  /**
   * Leaves the holder with no view references.
   */
  public void reset(AppViewHolder holder)
  {
    holder.icon = null;
    holder.nameText = null;
    holder.offOn = null;
    holder.expanded = null;
    holder.stack = null;
    holder.appIcon = null;
    holder.screenOn = null;
    holder.persistent = null;
    holder.chathead = null;
    holder.headsUp = null;
    holder.blacklist = null;
    holder.action = null;
  }
}
