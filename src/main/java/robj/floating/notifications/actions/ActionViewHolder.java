/*
 * Holds one action button's view for a RecyclerView; ActionViewHolder$$ViewInjector fills icon, so
 * it stays package-visible.
 */
package robj.floating.notifications.actions;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

public class ActionViewHolder extends RecyclerView.ViewHolder {

	ImageView icon;

	protected ActionViewHolder(View itemView) {
		super(itemView);
	}
}
