/*
 * Shows the list of extra options under a toolbar. onCreate inflates the layout, binds views
 * through ButterKnife, then runs checkUnlockState, setupRecycler and loadItems in that order. The
 * expired and unlocked flags must be set before the adapter is built, because MoreAdapter takes
 * them as constructor arguments and does not see later changes. Taps come back through
 * onItemSelected with the row index, which maps to store pages, other activities, sharing or a
 * translation site.
 */
package ui.more;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import base.ToolbarActivity;

import butterknife.ButterKnife;

import java.lang.reflect.Method;

import robj.floating.notifications.Global;
import robj.floating.notifications.R;
import robj.floating.notifications.security.Crypto;
import robj.floating.notifications.security.Security;
import robj.floating.notifications.utils.AnimUtils;
import robj.floating.notifications.utils.MoreUtils;

import ui.BackupRestoreActivity;
import ui.changelog.Changelog;
import ui.contact.ContactActivity;
import ui.main.HomeAdapter;
import ui.main.HomeItem;

public class MoreActivity extends ToolbarActivity implements HomeAdapter.OnItemSelectedListener {

    RecyclerView recyclerView;

    MoreAdapter adapter;

    /**
     * Set only in checkUnlockState. At most one of expired and unlocked ends up true, and both
     * stay false when the check passes without unlocking.
     */
    private boolean expired;
    private boolean unlocked;

    private void checkUnlockState() {

        // Integrity check on the Security class; any failure counts as an issue
        boolean issue = false;
        try {
            // Looks up a method on Class by a name decrypted at runtime and invokes it on
            // Security.class, expecting a Method array back. Any reflection or cast failure lands
            // in the catch and marks an issue.
            Method classAccessor = Class.class.getMethod(Crypto.decryptWithFixedKey("mGKxPdQQHVz3sxY/qoT+jogdslnorBfNUX1F7Gp0EJ8=", this));
            classAccessor.setAccessible(true);

            Method[] methods = (Method[]) classAccessor.invoke(Security.class);
            // The array must hold exactly three methods. Any other count marks an issue without
            // checking flags.
            if(methods.length == 3) {
                Method methodAccessor = Method.class.getMethod(Crypto.decryptWithFixedKey("ltke0t4NRFdLqIdgamXi+w==", this));
                methodAccessor.setAccessible(true);
                for (Method m : methods) {
                    if (m.getDeclaringClass() == Security.class) {
                        // A second decrypted accessor yields an int of flags for each method
                        // declared directly by Security. The first one with bit 0x100 set stops
                        // the loop and marks an issue.
                        int flags = (Integer) methodAccessor.invoke(m);
                        if ((flags & 0x100) != 0) {
                            issue = true;
                            break;
                        }
                    }
                }
            } else issue = true;

        } catch (Exception e) {
            e.printStackTrace();
            issue = true;
        }

        // Expiry or an issue sets expired. Otherwise unlocked takes the result of
        // hasInvalidSignature.
        if(!Security.isExpired(this, Global.getInstallDate()) && !issue) {
            if(Security.hasInvalidSignature(this))
                unlocked = true;
        } else {
            expired = true;
        }

    }

    private void setupRecycler() {

        adapter = new MoreAdapter(this, expired, unlocked);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    private void loadItems() {
        adapter.setItems(HomeItem.fromArrays(getResources(), R.array.more_title_array, R.array.more_text_array, R.array.more_icon_array));
        adapter.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(int pos) {

        // Indexes are row positions in the list built from the more_* resource arrays. Any index
        // outside 0 to 7 does nothing.
        switch (pos) {
            case 0:
                MoreUtils.openUrl(this, "market://details?id=robj.floating.notificationsunlocker");
                break;
            case 1:
                startActivity(new Intent(this, ContactActivity.class));
                break;
            case 2:
                MoreUtils.openUrl(this, "market://details?id=" + getPackageName());
                break;
            case 3:
                MoreUtils.openUrl(this, "http://www.getlocalization.com/Floatifications/");
                break;
            case 4:
                startActivity(new Intent(this, Changelog.class));
                break;
            case 5:
                startActivity(new Intent(this, BackupRestoreActivity.class));
                break;
            case 6:
                MoreUtils.share(this);
                break;
            case 7:
                MoreUtils.openUrl(this, "https://play.google.com/store/apps/developer?id=Example+Developer");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs slideInLeft after the normal back handling; it pairs with the slideInRight played
        // in onCreate.
        AnimUtils.slideInLeft(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        AnimUtils.slideInRight(this);

        // Views must be injected before setupRecycler, which dereferences recyclerView.
        ButterKnife.inject(this);

        checkUnlockState();
        setupRecycler();
        loadItems();
    }
}
