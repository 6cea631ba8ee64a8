/*
 * Shows a HomeItem's icon, title and text in one row, with variants for a countdown text and a
 * greyed-out state. The views are found once in the constructor. bindUnlockItem calls bind first
 * and then replaces only the text.
 */
package ui.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import robj.floating.notifications.R;

public class HomeViewHolder extends RecyclerView.ViewHolder {

    private ImageView icon;
    private TextView title;
    private TextView text;

    public HomeViewHolder(View itemView) {
        super(itemView);
        icon = (ImageView) itemView.findViewById(R.id.home_icon);
        title = (TextView) itemView.findViewById(R.id.home_title);
        text = (TextView) itemView.findViewById(R.id.home_text);
    }

    public void bind(HomeItem item) {
        icon.setImageResource(item.icon);
        title.setText(item.title);
        text.setText(item.text);
    }

    /**
     * The text is a format string given the days left, for example "%d days left"; texts without
     * a placeholder show unchanged.
     */
    public void bindUnlockItem(HomeItem item, int daysLeft) {
        bind(item);
        // Overwrites the unformatted string that bind just set; a text of "%d days left" with
        // daysLeft 3 shows "3 days left".
        text.setText(itemView.getResources().getString(item.text, daysLeft));
    }

    /**
     * A disabled row is greyed out and ignores taps.
     */
    public void setDisabled(boolean disabled) {
        itemView.setEnabled(!disabled);
        // Both values are set either way, so a recycled row that was disabled before is fully
        // restored.
        itemView.setAlpha(disabled ? 0.4f : 1f);
    }
}
