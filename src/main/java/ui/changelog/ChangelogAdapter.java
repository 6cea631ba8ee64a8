/*
 * Feeds changelog lines to a list. A row layout is inflated only when no recycled row is offered,
 * and each row's ChangelogViewHolder is kept in its tag so that reusing the row skips the view
 * lookups.
 */
package ui.changelog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import robj.floating.notifications.R;

public class ChangelogAdapter extends ArrayAdapter
{
    public ChangelogAdapter(Context context, List<String> changes) {
        super(context, R.layout.changelog_row, changes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChangelogViewHolder holder = null;

        if (convertView == null) {
            convertView = View.inflate(this.getContext(), R.layout.changelog_row, null);
            holder = new ChangelogViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ChangelogViewHolder) convertView.getTag();
        }
        String change = (String) getItem(position);
        // bind runs on every call, recycled rows included, so each row always shows its current
        // line.
        holder.bind(change);
        return convertView;
    }

}
