/*
 * Shows contact rows built from each Contact's icon and text resource ids, and reports a tapped
 * row's position to one registered listener. getView recycles rows through a ViewHolder kept in
 * the view tag and gives each row a RowClickListener that carries its position. That listener
 * calls back through the adapter's listener field, so clicks that arrive before
 * setOnItemSelectedListener are ignored.
 */
package ui.contact;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import robj.floating.notifications.R;

public class ContactAdapter extends ArrayAdapter {

    OnItemSelectedListener listener;

    public ContactAdapter(Context context) {
        super(context, R.layout.contact_row);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(this.getContext(), R.layout.contact_row, null);

            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.contact_icon);
            holder.text = (TextView) convertView.findViewById(R.id.contact_text);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Contact contact = (Contact) getItem(position);

        holder.icon.setImageResource(contact.iconRes);
        holder.text.setText(contact.textRes);

        // A new listener is set on every call because a recycled row may now show another
        // position; keeping the old one would report the row's earlier index.
        convertView.setOnClickListener(new RowClickListener(this, position));

        return convertView;
    }

    public interface OnItemSelectedListener {

        void onItemSelected(int index);
    }

    /**
     * Holds resource ids, not text; setImageResource and setText(int) resolve them when a row is
     * bound.
     */
    public static class Contact {

        public final int iconRes;
        public final int textRes;

        public Contact(int iconRes, int textRes)
        {
            this.iconRes = iconRes;
            this.textRes = textRes;
        }
    }

    static class ViewHolder {

        ImageView icon;
        TextView text;
    }

    static class RowClickListener
        implements android.view.View.OnClickListener
    {

        RowClickListener(final ContactAdapter adapter, final int position)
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
}
