/*
 * Binds one extension's enabled state, label and description into a recycled row and wires its
 * check box and settings button. The views are looked up once in the constructor. bind runs on
 * every reuse and overwrites both click listeners, so nothing from the previous extension stays
 * attached.
 */
package ui.extensions;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import robj.floating.notifications.R;

/**
 * One extension row: its check box, label, description and, when the extension names one, a
 * button that opens its settings activity.
 */
public class ExtensionViewHolder extends RecyclerView.ViewHolder {

    CheckBox checked;
    TextView name;
    TextView description;
    View settings;

    public ExtensionViewHolder(View itemView) {
        super(itemView);
        checked = (CheckBox) itemView.findViewById(R.id.checked);
        name = (TextView) itemView.findViewById(R.id.name);
        description = (TextView) itemView.findViewById(R.id.extension_description);
        settings = itemView.findViewById(R.id.extension_settings);
    }

    public void bind(final Extension extension, View.OnClickListener checkListener) {
        checked.setChecked(extension.enabled);
        checked.setOnClickListener(checkListener);
        name.setText(extension.label);
        description.setText(extension.description);

        // The button is hidden when settingsActivity is null or empty, but its click listener is
        // set either way.
        settings.setVisibility(TextUtils.isEmpty(extension.settingsActivity) ? View.GONE : View.VISIBLE);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // An explicit component in the extension's own package names the exact activity to
                // open.
                intent.setComponent(new ComponentName(extension.packageName, extension.settingsActivity));
                // Lets startActivity work when the view's context is not an activity, which
                // Android otherwise rejects.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(intent);
            }
        });
    }
}
