package ui.contact;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the row's views so recycled rows skip findViewById.
 */
class ContactAdapter$ViewHolder {

    ImageView icon;
    TextView text;
}
