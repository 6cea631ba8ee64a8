/*
 * Shows the home menu as a list and opens the screen for a tapped row. onCreate converts legacy
 * preferences and waits for that to finish, then runs migrations and the tutorial check, and only
 * then builds the adapter. loadItems fills the adapter from three resource arrays and registers
 * this activity as its row listener. onItemSelected maps the row position to an activity class.
 */
package ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;


import base.ToolbarActivity;
import robj.floating.notifications.R;
import robj.floating.notifications.utils.UpdateUtils;
import ui.CustomizeActivity;
import ui.SettingsActivity;
import ui.apps.AppList;
import ui.extensions.ExtensionList;
import ui.more.MoreActivity;
import ui.tutorial.ChatheadOverlayActivity;

/**
 * The launcher. Positions 0 to 5 map to the screens in onItemSelected, so the three home_*
 * resource arrays must keep that order.
 */
public class HomeActivity extends ToolbarActivity implements HomeAdapter.OnItemSelectedListener {

    RecyclerView recyclerView;

    HomeAdapter adapter;

    private void loadItems() {
        adapter.setItems(HomeItem.fromArrays(getResources(), R.array.home_title_array, R.array.home_text_array, R.array.home_icon_array));
        adapter.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(int pos) {
        // Stays null for any position outside 0 to 5, so an extra row added to the arrays opens
        // nothing.
        Class screen = null;
        switch (pos) {
            case 0:
                screen = AppList.class;
                break;
            case 1:
                screen = SettingsActivity.class;
                break;
            case 2:
                screen = CustomizeActivity.class;
                break;
            case 3:
                screen = ExtensionList.class;
                break;
            case 4:
                screen = ChatheadOverlayActivity.class;
                break;
            case 5:
                screen = MoreActivity.class;
                break;
        }
        if (screen != null) {
            startActivity(new Intent(this, screen));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        recyclerView = (RecyclerView) findViewById(R.id.list);

        // Legacy prefs are converted before runMigrations stores the current release, which would
        // stop the conversion. It runs on its own thread, as Prefs.saveAll writes nothing on the
        // main thread, and is waited for.
        Thread conversion = new Thread(new LegacyPrefsConversion());
        conversion.start();
        try {
            // Blocks onCreate until the conversion ends. If the wait is interrupted, the trace is
            // printed and migrations run anyway, possibly before the conversion has finished.
            conversion.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        UpdateUtils.runMigrations(this);
        UpdateUtils.showTutorial();

        // loadItems uses adapter, so it has to run after this assignment.
        adapter = new HomeAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        loadItems();
    }

    /**
     * Converts legacy prefs off the main thread, where Prefs.saveAll cannot write them.
     */
    static class LegacyPrefsConversion implements Runnable {

        @Override
        public void run() {
            UpdateUtils.convertLegacyPrefs();
        }
    }
}
