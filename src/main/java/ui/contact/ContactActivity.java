/*
 * Lists contact channels and acts on the chosen row. onCreate sets the layout, binds the views,
 * creates the ContactAdapter, fills it with five icon and text resource pairs and registers itself
 * as the adapter's listener. A row click arrives in onItemSelected with the row's position, which
 * picks either an email intent or a web page opened through MoreUtils.openUrl; the get involved
 * button opens a page of its own.
 */
package ui.contact;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import robj.floating.notifications.R;
import robj.floating.notifications.utils.AnimUtils;
import robj.floating.notifications.utils.MoreUtils;

import ui.main.HomeAdapter;

public class ContactActivity extends Activity implements ContactAdapter.OnItemSelectedListener, HomeAdapter.OnItemSelectedListener {

    ListView list;

    ContactAdapter adapter;

    private void setupList() {
        adapter = new ContactAdapter(this);
        list.setAdapter(adapter);
    }

    /**
     * The order here fixes the positions that onItemSelected switches on, 0 for email through 4
     * for Xda, so a reordered list needs a matching switch.
     */
    private void populateContacts() {
        List<ContactAdapter.Contact> contacts = new ArrayList<ContactAdapter.Contact>();
        contacts.add(new ContactAdapter.Contact(R.drawable.ic_email,        R.string.contact_email));
        contacts.add(new ContactAdapter.Contact(R.drawable.ic_g_plus,       R.string.contact_g_plus));
        contacts.add(new ContactAdapter.Contact(R.drawable.ic_twitter,      R.string.contact_twitter));
        contacts.add(new ContactAdapter.Contact(R.drawable.ic_facebook,     R.string.contact_facebook));
        contacts.add(new ContactAdapter.Contact(R.drawable.ic_xda,          R.string.contact_xda));
        adapter.addAll(contacts);
        adapter.setOnItemSelectedListener(this);
    }

    private void sendEmail() {
        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        String uri = "mailto:support@developer.example?subject=" + getString(R.string.email_subject);
        // Spaces become %20 before parsing, so a subject "A B" goes out as "A%20B".
        intent.setData(Uri.parse(uri.replace(" ", "%20")));
        startActivity(Intent.createChooser(intent, getString(R.string.intent_chooser_title)));
    }

    @Override
    public void onItemSelected(int index) {
        // Positions outside 0 to 4 match no case and do nothing.
        switch (index) {
            /* Email */
            case 0:
                sendEmail();
                break;
            /* G+ */
            case 1:
                MoreUtils.openUrl(this, "https://community.example/app");
                break;
            /* Twitter */
            case 2:
                MoreUtils.openUrl(this, "https://social.example/developer");
                break;
            /* Facebook */
            case 3:
                MoreUtils.openUrl(this, "https://pages.example/app");
                break;
            /* Xda */
            case 4:
                MoreUtils.openUrl(this, "https://forum.example/thread/app");
                break;
        }
    }

    public void getInvolvd(View v) {
        MoreUtils.openUrl(this, "https://community.example/testers");
    }

    @Override
    public void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);
        setContentView(R.layout.contact);
        AnimUtils.slideInRight(this);
        // Views are bound after setContentView and before setupList, which needs the list field.
        ButterKnife.inject(this);
        setupList();
        populateContacts();
    }
}
