/*
 * Backs the extension list with a searchable RecyclerView adapter whose rows carry a checkbox. The
 * RecyclerView callbacks forward to createHolder and bindHolder, and binding attaches a
 * CheckClickListener that remembers the row's position. Ticking the checkbox sets the item's
 * enabled flag, calls Prefs addApp or removeApp, broadcasts an enabled or disabled action to the
 * extension's own package and redraws the list.
 */
package ui.extensions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import robj.floating.notifications.R;
import robj.floating.notifications.models.AppObject;
import robj.floating.notifications.preferences.Prefs;

import ui.BaseSearchAdapter;

@SuppressLint("DefaultLocale")
public class ExtensionAdapter extends BaseSearchAdapter {
    public ExtensionAdapter(Context context) {
        super(context);
    }

    final void onItemChecked(int id, int position, boolean checked) {
        // Only clicks from the view with id checked are handled; any other id falls through and
        // changes nothing.
        switch (id) {
            case R.id.checked:
                AppObject app = (AppObject) getItem(position);
                app.enabled = checked;

                // Tell the extension's package that it was switched on or off
                Intent intent = new Intent();
                // setPackage limits delivery to receivers in that one package.
                intent.setPackage(app.packageName);
                
                if (checked) {
                    intent.setAction("robj.floating.notifications.extension.ENABLED");
                    Prefs.getInstance().addApp(app);
                } else {
                    intent.setAction("robj.floating.notifications.extension.DISABLED");
                    Prefs.getInstance().removeApp(app);
                }

                getContext().sendBroadcast(intent);
                notifyDataSetChanged();
                break;
        }
    }

    public ExtensionViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.extension_row, parent, false);
        return new ExtensionViewHolder(v);
    }

    public void bindHolder(ExtensionViewHolder holder, final int position) {
        Extension ext = (Extension) getItem(position);
        holder.bind(ext, new CheckClickListener(this, position));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ExtensionViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    static class CheckClickListener
        implements android.view.View.OnClickListener
    {

        CheckClickListener(final ExtensionAdapter adapter, final int position)
        {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(final View v)
        {
            // The clicked view is cast to CheckBox and its state is read after the toggle, so this
            // listener must be attached only to a checkbox.
            adapter.onItemChecked(v.getId(), position, ((CheckBox)v).isChecked());
        }

        final ExtensionAdapter adapter;
        final int position;
    }
}
