package ui.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.example.josephr.baseutils.RecyclerView.BaseRecyclerAdapter;

import java.util.ArrayList;

import robj.floating.notifications.R;

/**
 * Rows of HomeItem, each opening what its position stands for through the listener.
 */
public class HomeAdapter extends BaseRecyclerAdapter {

    public HomeAdapter$OnItemSelectedListener listener;

    public HomeAdapter(Context context) {
        super(context);
    }

    public void setItems(ArrayList<HomeItem> items) {
        clearItems();
        addItems(items);
    }

    public void setOnItemSelectedListener(HomeAdapter$OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void bindItem(HomeViewHolder vh, int position) {
        vh.bind((HomeItem) getItem(position));
        vh.itemView.setOnClickListener(new HomeAdapter$1(this, position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HomeViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.home_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((HomeViewHolder) holder, position);
    }
}
