/*
 * Holds one app row, made of an icon, the label and ten option checkboxes, and fills them from an
 * AppObject each time it is bound. The constructor injects the views, attaches the shared
 * long-click listener to all ten checkboxes and reads the icon size once. bind sets the icon, the
 * label, the enabled and checked states, and then attaches the click listener passed in. Because
 * every bind sets all of these, a recycled holder keeps nothing from the app it showed before.
 */
package ui.apps;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import robj.floating.notifications.R;
import robj.floating.notifications.models.AppObject;
import robj.floating.notifications.utils.AppUtils;

/**
 * A view holder for {@link AppObject}
 */
public class AppViewHolder extends RecyclerView.ViewHolder {
    ImageView icon;
    TextView nameText;
    CheckBox offOn;
    CheckBox expanded;
    CheckBox stack;
    CheckBox appIcon;
    CheckBox screenOn;
    CheckBox persistent;
    CheckBox chathead;
    CheckBox headsUp;
    CheckBox blacklist;
    CheckBox action;

    /**
     * Pixel size read from app_list_icon_size and passed to loadPackageIcon.
     */
    private int iconSize;

    public AppViewHolder(View itemView, View.OnLongClickListener longClickListener) {
        super(itemView);
        // Must come before setLongClickListeners, which uses the injected fields.
        ButterKnife.inject(this, itemView);
        setLongClickListeners(longClickListener);

        iconSize = itemView.getResources().getDimensionPixelSize(R.dimen.app_list_icon_size);
    }

    /**
     * Only the ten checkboxes get long presses; the icon and name do not.
     */
    private void setLongClickListeners(View.OnLongClickListener longClickListener) {
        offOn.setOnLongClickListener(longClickListener);
        blacklist.setOnLongClickListener(longClickListener);
        persistent.setOnLongClickListener(longClickListener);
        expanded.setOnLongClickListener(longClickListener);
        stack.setOnLongClickListener(longClickListener);
        appIcon.setOnLongClickListener(longClickListener);
        screenOn.setOnLongClickListener(longClickListener);
        headsUp.setOnLongClickListener(longClickListener);
        chathead.setOnLongClickListener(longClickListener);
        action.setOnLongClickListener(longClickListener);
    }

    public void bind(AppObject appObject, View.OnClickListener clickListener) {
        // The "all" row gets the select-all drawable and no blacklist box. Both branches set
        // visibility because a recycled holder may still have GONE from an earlier "all" row.
        if (appObject.packageName.equals("all")) {
            icon.setImageResource(R.drawable.ic_select_all);
            blacklist.setVisibility(View.GONE);
        } else {
            // The icon bitmap is loaded during bind, at iconSize pixels.
            icon.setImageBitmap(AppUtils.loadPackageIcon(appObject.packageName, iconSize));
            blacklist.setVisibility(View.VISIBLE);
        }

        nameText.setText(appObject.label);

        // The eight option boxes are enabled only while the app is on; offOn and blacklist are not
        // touched, so they stay usable when the app is off.
        persistent.setEnabled(appObject.enabled);
        expanded.setEnabled(appObject.enabled);
        stack.setEnabled(appObject.enabled);
        appIcon.setEnabled(appObject.enabled);
        screenOn.setEnabled(appObject.enabled);
        headsUp.setEnabled(appObject.enabled);
        chathead.setEnabled(appObject.enabled);
        action.setEnabled(appObject.enabled);

        offOn.setChecked(appObject.enabled);
        // The blacklist box shows blacklisted, which setItemOption writes with the blacklist.
        blacklist.setChecked(appObject.blacklisted);
        persistent.setChecked(appObject.pinned);
        expanded.setChecked(appObject.expanded);
        stack.setChecked(appObject.stack);
        appIcon.setChecked(appObject.appIcon);
        screenOn.setChecked(appObject.screenOn);
        headsUp.setChecked(appObject.headsUp);
        chathead.setChecked(appObject.chathead);
        action.setChecked(appObject.actionButtons);

        // Listeners are set again on each bind because the listener carries the row position.
        offOn.setOnClickListener(clickListener);
        blacklist.setOnClickListener(clickListener);
        persistent.setOnClickListener(clickListener);
        expanded.setOnClickListener(clickListener);
        appIcon.setOnClickListener(clickListener);
        stack.setOnClickListener(clickListener);
        screenOn.setOnClickListener(clickListener);
        headsUp.setOnClickListener(clickListener);
        chathead.setOnClickListener(clickListener);
        action.setOnClickListener(clickListener);
    }
}
