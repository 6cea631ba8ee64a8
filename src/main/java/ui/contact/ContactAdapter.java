package ui.contact;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import robj.floating.notifications.R;

public class ContactAdapter extends ArrayAdapter {

    ContactAdapter$OnItemSelectedListener listener;

    public ContactAdapter(Context context) {
        super(context, R.layout.contact_row);
    }

    public void setOnItemSelectedListener(ContactAdapter$OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ContactAdapter$ViewHolder holder = null;
        if (convertView == null) {
            // Inflated with a null parent, so the layout params on the row's root in XML are not
            // applied.
            convertView = View.inflate(this.getContext(), R.layout.contact_row, null);

            holder = new ContactAdapter$ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.contact_icon);
            holder.text = (TextView) convertView.findViewById(R.id.contact_text);

            convertView.setTag(holder);
        } else {
            holder = (ContactAdapter$ViewHolder) convertView.getTag();
        }

        ContactAdapter$Contact contact = (ContactAdapter$Contact) getItem(position);

        holder.icon.setImageResource(contact.iconRes);
        holder.text.setText(contact.textRes);

        // A new listener on every bind makes a recycled row report its current position, not the
        // one it was first drawn at.
        convertView.setOnClickListener(new ContactAdapter$1(this, position));

        return convertView;
    }
}
