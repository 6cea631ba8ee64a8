/*
 * Opens the contact screen from More's second row, taps each of its five list rows and the
 * get-involved button, and checks the intent each one starts. The first row wraps a send-to mail
 * intent in a chooser. The other rows each start a view intent for one link, in the order of the
 * array.
 */
package ui.contact;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import robj.floating.notifications.R;
import ui.main.FromHome;
import ui.more.MoreActivity;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

    @Test
    public void rowsOpenTheMailChooserOrTheirLinks() throws Exception {
        FromHome.freshInstall();
        ContactActivity contact = FromHome.open(FromHome.open(FromHome.home(), 5, MoreActivity.class).get(), 1, ContactActivity.class).get();
        // Children are read by index, so the whole window is measured and laid out first.
        FromHome.layout(contact.getWindow().getDecorView());
        assertEquals(5, contact.list.getChildCount());
        contact.list.getChildAt(0).performClick();
        Intent chooser = shadowOf(contact).getNextStartedActivity();
        // The chooser carries the real mail intent as an extra, which is unwrapped to check its
        // action and address.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER + " " + Intent.ACTION_SENDTO, chooser.getAction() + " " + mail.getAction());
        assertEquals("mailto:support@developer.example?subject=Floating%20Notifications%20feedback", mail.getDataString());

        String[] links = {"https://community.example/app", "https://social.example/developer",
                "https://pages.example/app", "https://forum.example/thread/app"};
        // Row i starts links[i - 1], since row 0 is the mail row.
        for (int i = 1; i < 5; i++) {
            contact.list.getChildAt(i).performClick();
            Intent view = shadowOf(contact).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW + " " + links[i - 1], view.getAction() + " " + view.getDataString());
        }
        contact.findViewById(R.id.get_involvd).performClick();
        assertEquals("https://community.example/testers", shadowOf(contact).getNextStartedActivity().getDataString());
    }
}
