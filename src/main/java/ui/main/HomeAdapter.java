/*
 * Adapts a list of HomeItem to home_row views and reports taps by row position. setItems replaces
 * the whole list. Each bind attaches a RowClickListener that captures the position and reads the
 * adapter's listener field when tapped, so the listener can be set or replaced after rows are
 * bound.
 */
package ui.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.josephr.baseutils.RecyclerView.BaseRecyclerAdapter;

import java.util.ArrayList;

import robj.floating.notifications.R;

/**
 * Rows of HomeItem, each opening what its position stands for through the listener.
 */
public class HomeAdapter extends BaseRecyclerAdapter {

    public OnItemSelectedListener listener;

    public HomeAdapter(Context context) {
        super(context);
    }

    public void setItems(ArrayList<HomeItem> items) {
        // Clearing first means a second call replaces the rows instead of appending to them.
        clearItems();
        addItems(items);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void bindItem(HomeViewHolder vh, int position) {
        vh.bind((HomeItem) getItem(position));
        // A new listener is made on every bind, so a recycled row reports its current position
        // rather than the one it had before.
        vh.itemView.setOnClickListener(new RowClickListener(this, position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HomeViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.home_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates no other holder type.
        bindItem((HomeViewHolder) holder, position);
    }

    public interface OnItemSelectedListener {

        /**
         * pos is the row position, which follows the order of the items set on the adapter.
         */
        void onItemSelected(int pos);
    }

    /**
     * Holds the row position from bind time. Taps arriving before a listener is set are ignored.
     */
    static class RowClickListener implements View.OnClickListener {

        final HomeAdapter adapter;
        final int position;

        RowClickListener(HomeAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (adapter.listener != null) {
                adapter.listener.onItemSelected(position);
            }
        }
    }
}
