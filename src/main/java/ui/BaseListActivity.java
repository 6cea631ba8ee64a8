/*
 * Base screen for a searchable list in a RecyclerView; subclasses supply the adapter, the
 * empty-state text and the loading of data. onCreate sets the layout, injects the views, installs
 * the adapter and calls loadData. The menu's search box then filters that adapter on each change,
 * and setLoading toggles the progress bar and empty text around a load.
 */
package ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import base.ToolbarActivity;

import butterknife.ButterKnife;

import robj.floating.notifications.R;
import robj.floating.notifications.utils.AnimUtils;

public abstract class BaseListActivity extends ToolbarActivity {

    RecyclerView recyclerView;
    ProgressBar progressBar;
    public TextView emptyView;
    private SearchView searchView;
    private BaseSearchAdapter adapter;

    /**
     * A query of only spaces restores the full list; otherwise the trimmed text filters, so " ma "
     * filters on "ma".
     */
    private void search(String s) {
        if (TextUtils.isEmpty(s.trim()))
            adapter.clearFilter();
        else
            adapter.filter(s.trim());
        // A search that matches nothing shows the empty text; one with matches hides it.
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    public void setLoading(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(getEmptyTextResId());
        } else {
            // When the load ends with no items, the empty text shown by setLoading(true) stays
            // visible.
            if (adapter.getItemCount() > 0)
                emptyView.setVisibility(View.GONE);

            progressBar.setVisibility(View.GONE);
        }
    }

    protected abstract BaseSearchAdapter createAdapter();

    protected abstract int getEmptyTextResId();

    protected int getLayout() {
        return R.layout.generic_list;
    }

    protected abstract void loadData();

    public BaseSearchAdapter getAdapter() {
        return adapter;
    }

    protected RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AnimUtils.slideInLeft(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must exist before ButterKnife.inject looks them up, and the adapter must exist
        // before loadData, since setLoading and search read it.
        setContentView(getLayout());
        AnimUtils.slideInRight(this);
        ButterKnife.inject(this);
        adapter = createAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        loadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        new MenuInflater(this).inflate(R.menu.app_search_menu, menu);
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setFocusable(true);
        searchView.setFocusableInTouchMode(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                search(s);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                search(s);
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only if the list is empty and the search box exists with no query, so a search
        // with no matches is not replaced by a reload, and nothing reloads while searchView is
        // still null.
        if (adapter.getItemCount() == 0 && searchView != null && searchView.getQuery().length() == 0)
            loadData();
    }
}
