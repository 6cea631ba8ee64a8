/*
 * List adapter that keeps every added AppObject in allItems and shows either all of them or those
 * whose label starts with a query. filter and clearFilter rebuild the shown list through
 * super.addItems, which bypasses this class's addItems so allItems is not appended to itself.
 */
package ui;

import android.content.Context;

import com.example.josephr.baseutils.RecyclerView.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

import robj.floating.notifications.models.AppObject;

public abstract class BaseSearchAdapter extends BaseRecyclerAdapter {
    private ArrayList<AppObject> filteredItems;
    private ArrayList<AppObject> allItems;

    public BaseSearchAdapter(Context context) {
        super(context);

        filteredItems = new ArrayList<AppObject>();
        allItems = new ArrayList<AppObject>();
    }

    public void filter(String query) {
        filteredItems.clear();

        for (AppObject info : allItems) {
            // Prefix match ignoring case: the query "ma" keeps the label "Maps" but not "Gmail".
            if (info.label.toLowerCase().startsWith(query.toLowerCase()))
                filteredItems.add(info);
        }

        clearItems();
        super.addItems(filteredItems);

        notifyDataSetChanged();
    }

    /**
     * Duplicates are kept, so adding the same list twice shows each item twice.
     */
    @Override
    public void addItems(List list) {
        super.addItems(list);
        allItems.addAll(list);
    }

    /**
     * Empties both the shown list and allItems, so a reload starts from nothing.
     */
    public void clear() {
        allItems.clear();
        filteredItems.clear();
        clearItems();
    }

    public void setItems(List list) {
        clear();
        addItems(list);
    }

    public void clearFilter() {
        filteredItems.clear();

        clearItems();
        super.addItems(allItems);

        notifyDataSetChanged();
    }
}
