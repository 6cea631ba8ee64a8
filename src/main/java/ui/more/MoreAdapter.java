/*
 * Reuses HomeAdapter's rows but rebinds each one by position and by the expired and unlocked flags
 * fixed at construction. Row 0 always stays enabled and shows the lock state with a days-left
 * count. When expired, every other row is disabled and unclickable. When not unlocked, row 5 is
 * disabled and marked as full version only. The remaining rows bind as in HomeAdapter.
 */
package ui.more;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import robj.floating.notifications.Global;
import robj.floating.notifications.R;

import ui.main.HomeAdapter;
import ui.main.HomeItem;
import ui.main.HomeViewHolder;

public class MoreAdapter extends HomeAdapter {

    private boolean expired;
    private boolean unlocked;

    public MoreAdapter(Context context, boolean expired, boolean unlocked) {
        super(context);
        this.expired = expired;
        this.unlocked = unlocked;
    }

    @Override
    public void bindItem(HomeViewHolder vh, int position) {

        HomeItem item = (HomeItem) getItem(position);
        if(position == 0) {
            item.icon = unlocked ? R.drawable.ic_unlocked : R.drawable.ic_locked;

            if(unlocked) {
                item.title = R.string.more_title_unlock_unlocked;
                item.text = R.string.more_title_unlock_unlocked;
            } else if(expired) {
                item.title = R.string.more_title_unlock_expired;
                item.text = R.string.more_text_unlock_expired;
            }

            vh.setDisabled(false);
            // Days left is DEFAULT_DAYS minus days since install, cast to int. If DEFAULT_DAYS
            // were 14 and 3 days had passed, 11 is shown; the value goes negative once the elapsed
            // days exceed the limit.
            vh.bindUnlockItem(item, (int)(Global.DEFAULT_DAYS - Global.daysSince(getContext(), Global.getInstallDate())));
            // A new listener is set on each bind, so row 0 reports taps through the adapter's
            // listener even when expired.
            vh.itemView.setOnClickListener(new UnlockClickListener(this, position));
        } else if(expired) {
            vh.setDisabled(true);
            vh.bind(item);
            // Clearing the listener matters because recycled views could still carry one from an
            // enabled row.
            vh.itemView.setOnClickListener(null);
        } else if(5 == position && !unlocked) {
            item.text = R.string.fullVersionOnly;

            vh.setDisabled(true);
            vh.bind(item);
            vh.itemView.setOnClickListener(null);
        } else {
            vh.setDisabled(false);
            super.bindItem(vh, position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((HomeViewHolder) viewHolder, position);
    }

    static class UnlockClickListener implements android.view.View.OnClickListener
    {
        final MoreAdapter adapter;
        final int position;

        UnlockClickListener(MoreAdapter adapter, int position)
        {
            this.adapter = adapter;
            this.position = position;
        }

        public void onClick(View view)
        {
            // The listener is read at click time, so one set after binding is still used. With
            // none set, the tap is ignored.
            if (adapter.listener != null) {
                adapter.listener.onItemSelected(position);
            }
        }
    }
}
