/*
 * Backs the app list: it inflates app_row rows into AppViewHolder, binds each one to an AppObject,
 * and turns checkbox clicks into changes on the objects and in Prefs. Each bind gives the row a
 * new OptionClickListener holding that row's position. A click on the row whose package name is
 * "all" applies the option to every item, and a click on any other row changes only its own item.
 * Turning an app on or off also updates the Prefs app list and rebinds all rows, because bind
 * enables the other option boxes from the enabled flag.
 */
package ui.apps;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.util.ArrayList;

import robj.floating.notifications.R;
import robj.floating.notifications.models.AppObject;
import robj.floating.notifications.preferences.Prefs;

import ui.BaseSearchAdapter;

public class AppRecyclerAdapter extends BaseSearchAdapter {
    /**
     * The activity, passed to every holder so each checkbox's long press reaches it.
     */
    private View.OnLongClickListener longClickListener;

    public AppRecyclerAdapter(Context context, View.OnLongClickListener longClickListener) {
        super(context);
        this.longClickListener = longClickListener;
    }

    /**
     * Applies one checkbox to one app. The id selects the field, and names do not all line up: pin
     * sets pinned, extended sets expanded, app_icon sets appIcon, screenon sets screenOn, headsup
     * sets headsUp, action_buttons sets actionButtons. Blacklist sets blacklisted and changes the
     * Prefs blacklist, keyed by package name.
     */
    final void setItemOption(int id, int position, boolean isChecked) {
        // Ids not listed here fall through and change nothing.
        switch (id) {
            case R.id.off_on:
                ((AppObject) getItem(position)).enabled = isChecked;

                // Prefs keeps the list of enabled apps: checked adds the app, unchecked removes
                // it.
                if (isChecked) {
                    Prefs.getInstance().addApp((AppObject) getItem(position));
                } else {
                    Prefs.getInstance().removeApp((AppObject) getItem(position));
                }
                // The rebind is needed because bind enables or disables the other option boxes
                // from enabled.
                notifyDataSetChanged();
                break;
            case R.id.pin:
                ((AppObject) getItem(position)).pinned = isChecked;
                // The other flags only change the object and ask Prefs for a delayed save; there
                // is no rebind, since the clicked box already shows its new state.
                Prefs.getInstance().saveAppsToDBWithDelay();
                break;
            case R.id.stack:
                ((AppObject) getItem(position)).stack = isChecked;
                Prefs.getInstance().saveAppsToDBWithDelay();
                break;
            case R.id.extended:
                ((AppObject) getItem(position)).expanded = isChecked;
                Prefs.getInstance().saveAppsToDBWithDelay();
                break;
            case R.id.app_icon:
                ((AppObject) getItem(position)).appIcon = isChecked;
                Prefs.getInstance().saveAppsToDBWithDelay();
                break;
            case R.id.screenon:
                ((AppObject) getItem(position)).screenOn = isChecked;
                Prefs.getInstance().saveAppsToDBWithDelay();
                break;
            case R.id.headsup:
                ((AppObject) getItem(position)).headsUp = isChecked;
                Prefs.getInstance().saveAppsToDBWithDelay();
                break;
            case R.id.chathead:
                ((AppObject) getItem(position)).chathead = isChecked;
                Prefs.getInstance().saveAppsToDBWithDelay();
                break;
            case R.id.action_buttons:
                ((AppObject) getItem(position)).actionButtons = isChecked;
                Prefs.getInstance().saveAppsToDBWithDelay();
                break;
            case R.id.blacklist:
                ((AppObject) getItem(position)).blacklisted = isChecked;
                // The blacklist lives in a separate Prefs list keyed by package name, with no
                // delayed save and no rebind.
                if (isChecked) {
                    Prefs.getInstance().addBlacklistItem(((AppObject) getItem(position)).packageName);
                } else {
                    Prefs.getInstance().removeBlacklistItem(((AppObject) getItem(position)).packageName);
                }
                break;
        }
    }

    /**
     * Applies one option to every item from index 0 to getItemCount() - 1, including the row that
     * was clicked. There is no blacklist case, so that id changes nothing here; the "all" row
     * hides its blacklist box anyway.
     */
    void setAllItemOptions(int id, boolean isChecked) {
        int size = getItemCount();
        switch (id) {
            case R.id.pin:
                for (int i = 0; i < size; i++) {
                    ((AppObject) getItem(i)).pinned = isChecked;
                }
                break;
            case R.id.off_on:
                for (int i = 0; i < size; i++) {
                    ((AppObject) getItem(i)).enabled = isChecked;
                }
                // Checked makes the whole item list the Prefs app list; unchecked replaces it with
                // an empty list.
                Prefs.getInstance().setApps(isChecked ? getItems() : new ArrayList<AppObject>());
                break;
            // This case and the ones after it change only the objects in memory; this method makes
            // no Prefs call for them.
            case R.id.stack:
                for (int i = 0; i < size; i++) {
                    ((AppObject) getItem(i)).stack = isChecked;
                }
                break;
            case R.id.extended:
                for (int i = 0; i < size; i++) {
                    ((AppObject) getItem(i)).expanded = isChecked;
                }
                break;
            case R.id.app_icon:
                for (int i = 0; i < size; i++) {
                    ((AppObject) getItem(i)).appIcon = isChecked;
                }
                break;
            case R.id.screenon:
                for (int i = 0; i < size; i++) {
                    ((AppObject) getItem(i)).screenOn = isChecked;
                }
                break;
            case R.id.headsup:
                for (int i = 0; i < size; i++) {
                    ((AppObject) getItem(i)).headsUp = isChecked;
                }
                break;
            case R.id.chathead:
                for (int i = 0; i < size; i++) {
                    ((AppObject) getItem(i)).chathead = isChecked;
                }
                break;
            case R.id.action_buttons:
                for (int i = 0; i < size; i++) {
                    ((AppObject) getItem(i)).actionButtons = isChecked;
                }
                break;
        }
        // One rebind of all rows follows any id, even one with no case.
        notifyDataSetChanged();
    }

    public AppViewHolder createAppViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.app_row, parent, false);
        return new AppViewHolder(view, longClickListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAppViewHolder(parent, viewType);
    }

    public void bindAppViewHolder(AppViewHolder holder, int pos) {
        // A new listener on every bind carries pos, so a recycled holder always reports the item
        // it now shows.
        holder.bind((AppObject) getItem(pos), new OptionClickListener(this, pos));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAppViewHolder((AppViewHolder)holder, position);
    }

    static class OptionClickListener
        implements View.OnClickListener
    {
        final AppRecyclerAdapter adapter;
        /**
         * Fixed when the row is bound; a later bind gives the row a new listener with its new
         * position.
         */
        final int position;

        OptionClickListener(AppRecyclerAdapter adapter, int position)
        {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View view)
        {
            // The "all" row is recognized by its package name. A CheckBox toggles before its click
            // listener runs, so isChecked is already the new value.
            if (((AppObject) adapter.getItem(position)).packageName.equals("all")) {
                // The cast holds because AppViewHolder.bind sets this listener only on CheckBox
                // fields.
                adapter.setAllItemOptions(view.getId(), ((CheckBox)view).isChecked());
            } else {
                adapter.setItemOption(view.getId(), position, ((CheckBox)view).isChecked());
            }
        }
    }
}
