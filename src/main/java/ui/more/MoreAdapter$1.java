package ui.more;

import android.view.View;

/**
 * Click handler for the unlock row. The position is fixed when the row is bound.
 */
class MoreAdapter$1 implements android.view.View.OnClickListener
{
    final MoreAdapter adapter;
    final int position;

    MoreAdapter$1(MoreAdapter adapter, int position)
    {
        this.adapter = adapter;
        this.position = position;
    }

    public void onClick(View view)
    {
        // With no listener set, the tap is ignored.
        if (adapter.listener != null) {
            adapter.listener.onItemSelected(position);
        }
    }
}
