package ui.extensions;

import android.view.View;
import android.widget.CheckBox;

class ExtensionAdapter$1
    implements android.view.View.OnClickListener
{

    ExtensionAdapter$1(final ExtensionAdapter adapter, final int position)
    {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(final View v)
    {
        // The clicked view must be a CheckBox. isChecked already holds the new state when onClick
        // runs.
        adapter.onItemChecked(v.getId(), position, ((CheckBox)v).isChecked());
    }

    final ExtensionAdapter adapter;
    final int position;
}
