package ui.main;

import android.view.View;

/**
 * Holds the row position from bind time. Taps arriving before a listener is set are ignored.
 */
class HomeAdapter$1 implements View.OnClickListener {

    final HomeAdapter adapter;
    final int position;

    HomeAdapter$1(HomeAdapter adapter, int position) {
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
