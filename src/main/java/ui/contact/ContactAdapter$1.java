package ui.contact;

import android.view.View;

/**
 * Holds the row position from bind time. Taps arriving before a listener is set are ignored.
 */
class ContactAdapter$1
    implements android.view.View.OnClickListener
{

    ContactAdapter$1(final ContactAdapter adapter, final int position)
    {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(final View v)
    {
        if (adapter.listener != null)
        {
            adapter.listener.onItemSelected(position);
        }
    }

    final ContactAdapter adapter;
    final int position;
}
