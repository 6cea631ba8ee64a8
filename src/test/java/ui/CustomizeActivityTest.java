/*
 * Exercises every control of CustomizeActivity. Each checkbox, spinner and seek bar must store its
 * preference and send the expected actions to the service. The sent actions are drained through
 * FromHome.serviceActions after each step. The second test replays those actions into a running
 * NotificationListener, to check that changes reach chat heads already on screen. The tables pair
 * each view with its preference key and expected actions, so adding a control means adding a row.
 */
package ui;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import robj.floating.notifications.Harness;
import robj.floating.notifications.R;
import robj.floating.notifications.services.NotificationListener;
import robj.floating.notifications.utils.PrefUtils;
import ui.main.FromHome;

@RunWith(RobolectricTestRunner.class)
public class CustomizeActivityTest {

    @Test
    public void everyControlStoresItsPrefAndSendsItsAction() throws Exception {
        FromHome.freshInstall();
        // An installed app that answers the given intents shows up as the icon pack "Neon icons",
        // after "None".
        FromHome.install("com.icons", "Neon icons", "android.intent.action.MAIN", "com.anddoes.launcher.THEME");
        Bundle meta = new Bundle();
        meta.putString("prefix", "red_");
        meta.putString("list_name", "Red");
        // A component declaring the app's THEME action becomes the "Red" theme after the built-in
        // Dark and Light. Its meta-data supplies the prefix and the list name.
        FromHome.component("com.theme", false, "robj.floating.notifications.THEME", meta);
        CustomizeActivity customize = FromHome.open(FromHome.home(), 2, CustomizeActivity.class).get();
        // Drains the actions sent while opening, so each check below sees only its own control's
        // actions.
        FromHome.serviceActions();
        assertEquals(asList("Dark", "Light", "Red"), entries(customize.themeSpinner));
        assertEquals(asList("None", "Neon icons"), entries(customize.iconPackSpinner));

        // Each row holds a checkbox id, its preference key and the single action one click must
        // send.
        Object[][] boxes = {{R.id.cbStackOrientation, "orientation", "RELOAD_ORIENTATION"},
                {R.id.cbTotalChatheadCount, "showTotalBadge", "SETTINGS"}, {R.id.cbBadge, "showBadge", "SETTINGS"},
                {R.id.cbUpdateDivider, "updateDivider", "TXT_DIVIDER"}, {R.id.cbDockAnimation, "dock", "ANIM_RELOAD"},
                {R.id.cbFadeAnimation, "fade", "ANIM_RELOAD"}, {R.id.cbTickerOverStatusBar, "tickerOverStatusBar", "RELOAD_TICKER"},
                {R.id.cbQuickReplyDetail, "quickReplyDetailView", "SETTINGS"}, {R.id.cbQuickReplyTheme, "quickReplyTheme", "SETTINGS"}};
        for (Object[] box : boxes) {
            ((CheckBox) customize.findViewById((Integer) box[0])).performClick();
            // Orientation is stored as an int and reads 1 after the click; every other box must
            // read true.
            assertTrue((String) box[1], box[1].equals("orientation") ? PrefUtils.getIntPref("orientation") == 1 : PrefUtils.getBooleanPref((String) box[1]));
            assertEquals((String) box[1], singletonList(box[2]), FromHome.serviceActions());
        }

        // Each row holds a spinner, the position to select, the preference key, the value that
        // must be stored and the action. Theme position 2 is Red and stores com.theme, the badge
        // spinner stores its position 3, and icon pack position 1 stores com.icons.
        Object[][] spinners = {{customize.themeSpinner, 2, "themePackage", "com.theme", "RELOAD_THEME"},
                {customize.badgePositionSpinner, 3, "badgePosition", 3, "SETTINGS"},
                {customize.iconPackSpinner, 1, "iconPack", "com.icons", "ICON_PACK"}};
        for (Object[] spinner : spinners) {
            ((Spinner) spinner[0]).setSelection((Integer) spinner[1]);
            // The selection callback is posted to the main looper, so the looper is idled before
            // the preference is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(spinner[3], PrefUtils.getPreferences().getAll().get(spinner[2]));
            assertEquals(singletonList(spinner[4]), FromHome.serviceActions());
        }
        // Choosing Red also stores the prefix taken from the theme's meta-data.
        assertEquals("red_", PrefUtils.getStringPref("themePrefix"));

        // Each row holds a seek bar id, its preference key and the expected actions; null stands
        // for SETTINGS alone.
        Object[][] bars = {{R.id.sbIcon, "iconSize", singletonList("RELOAD_THEME")},
                {R.id.sbFontSize, "textSize", null}, {R.id.sbMaxLines, "maxLines", null}, {R.id.sbMaxWidth, "width", null},
                {R.id.sbFadeTimeout, "dockTimeout", asList("ANIM_RELOAD", "SETTINGS")},
                {R.id.sbFadeAlpha, "fadeAlpha", asList("ANIM_RELOAD", "SETTINGS")},
                {R.id.sbDockShowing, "dockShowing", asList("ANIM_RELOAD", "SETTINGS")}, {R.id.sbTickerTimeout, "tickerTimeout", null},
                {R.id.sbIconGap, "iconGap", null}, {R.id.sbTickerFontSize, "tickerFontSize", null}, {R.id.sbTickerMaxLines, "tickerMaxLines", null}};
        for (Object[] bar : bars) {
            SeekBar view = (SeekBar) customize.findViewById((Integer) bar[0]);
            FromHome.drag(view, 0.6f);
            // The drag lands near 60% of the range. The tolerance is max/50+1 steps in integer
            // math, so a maximum of 100 allows 3.
            assertEquals((String) bar[1], view.getMax() * 0.6f, view.getProgress(), view.getMax() / 50 + 1);
            // The preference stores the progress value unscaled.
            assertEquals((String) bar[1], view.getProgress(), PrefUtils.getIntPref((String) bar[1]));
            assertEquals((String) bar[1], bar[2] == null ? singletonList("SETTINGS") : bar[2], FromHome.serviceActions());
        }
        int icon = PrefUtils.getIntPref("iconSize");
        // The preview's width and height both follow the stored icon size.
        assertEquals(icon, customize.chatHeadPreview.getLayoutParams().width);
        assertEquals(icon, customize.chatHeadPreview.getLayoutParams().height);

        customize.findViewById(R.id.btnDemoTicker).performClick();
        assertEquals(singletonList("TICKER_DEMO"), FromHome.serviceActions());
    }

    @Test
    public void changesReachTheChatheadsAlreadyUp() throws Exception {
        Harness.start();
        // Starts the app with one chosen chat app and a connected listener, so settings can be
        // delivered to it.
        NotificationListener listener = Harness.listener(Harness.chosen(Harness.CHAT, false, false, false, false));
        CustomizeActivity customize = FromHome.open(FromHome.home(), 2, CustomizeActivity.class).get();
        // The first theme change posts the "new theme" head; later changes reach the heads up.
        customize.themeSpinner.setSelection(1);
        toService(listener);
        Harness.await(() -> Harness.list().getAdapter().getItemCount() == 1);
        FromHome.drag((SeekBar) customize.findViewById(R.id.sbFontSize), 0.6f);
        toService(listener);
        TextView text = (TextView) Harness.window(R.id.notification_text).findViewById(R.id.notification_text);
        // The font size is stored in sp, so the view's pixel size is that value times
        // scaledDensity.
        assertEquals(PrefUtils.getIntPref("textSize") * customize.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01);
    }

    /**
     * Idles the looper so pending sends are recorded, then delivers each drained action to the
     * listener in order.
     */
    private static void toService(NotificationListener listener) {
        shadowOf(Looper.getMainLooper()).idle();
        for (String action : FromHome.serviceActions())
            Harness.send(listener, action);
    }

    private static List<String> entries(Spinner spinner) {
        List<String> entries = new ArrayList<>();
        // Items are compared through String.valueOf, so the adapter's toString form gives the
        // labels.
        for (int i = 0; i < spinner.getCount(); i++) entries.add(String.valueOf(spinner.getItemAtPosition(i)));
        return entries;
    }
}
