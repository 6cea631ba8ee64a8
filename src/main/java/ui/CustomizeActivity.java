/*
 * Settings screen whose check boxes, spinners and seek bars are bound from the layout by
 * ButterKnife, filled from the Prefs singleton and written back to Prefs when the user changes
 * them. onCreate inflates, injects and wires the click listeners once. onResume rebuilds the theme
 * and icon-pack lists from installed packages and refills every control, so the screen shows
 * current Prefs each time it comes to the front. After a stored change, an action string is passed
 * to ServiceUtils.startServiceWithAction. Entries in themeList and iconPackList share their index
 * with the spinner rows built from them, and selection callbacks rely on this to find the chosen
 * entry.
 */
package ui;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import base.ToolbarActivity;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import robj.floating.notifications.R;
import robj.floating.notifications.preferences.Prefs;
import robj.floating.notifications.utils.AnimUtils;
import robj.floating.notifications.utils.ServiceUtils;

/**
 * One instance handles every click, spinner selection and seek-bar change on the screen, telling
 * them apart by view id.
 */
public class CustomizeActivity extends ToolbarActivity implements
        View.OnClickListener,
        AdapterView.OnItemSelectedListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * These view fields are null until ButterKnife.inject runs in onCreate. They are
     * package-private so the injector in this package can assign them.
     */
    CheckBox updateDividerBox;
    CheckBox tickerOverStatusBarBox;
    CheckBox fadeAnimationBox;
    CheckBox dockAnimationBox;
    CheckBox badgeBox;
    CheckBox totalChatheadCountBox;
    CheckBox stackOrientationBox;
    CheckBox quickReplyDetailBox;
    CheckBox quickReplyThemeBox;
    Spinner badgePositionSpinner;
    Spinner themeSpinner;
    Spinner iconPackSpinner;
    SeekBar iconSizeSeekBar;
    TextView iconSizeLabel;
    ImageView chatHeadPreview;
    SeekBar iconGapSeekBar;
    TextView iconGapLabel;
    SeekBar fontSizeSeekBar;
    TextView fontSizeLabel;
    SeekBar maxLinesSeekBar;
    TextView maxLinesLabel;
    SeekBar maxWidthSeekBar;
    TextView maxWidthLabel;
    SeekBar fadeTimeoutSeekBar;
    TextView fadeTimeoutLabel;
    SeekBar fadeAlphaSeekBar;
    TextView fadeAlphaLabel;
    SeekBar dockShowingSeekBar;
    TextView dockShowingLabel;
    SeekBar tickerTimeoutSeekBar;
    TextView tickerTimeoutLabel;
    SeekBar tickerFontSizeSeekBar;
    TextView tickerFontSizeLabel;
    SeekBar tickerMaxLinesSeekBar;
    TextView tickerMaxLinesLabel;

    /**
     * Holds the built-in light and dark entries plus every theme receiver found, sorted by label.
     * Index i is row i of themeSpinner.
     */
    private List themeList;
    /**
     * Holds the "none" entry at index 0, then installed icon packs sorted by label. Index i is row
     * i of iconPackSpinner.
     */
    List iconPackList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be inflated before ButterKnife.inject, because inject looks the
        // required views up in it.
        setContentView(R.layout.customize);
        AnimUtils.slideInRight(this);

        // Must run before bindClickListeners, which dereferences the injected check-box fields.
        ButterKnife.inject(this);

        //Set listeners
        bindClickListeners();
    }

    /**
     * Registers this activity for three buttons and nine check boxes. The buttons have no fields
     * and are looked up directly. Unlike the spinner and seek-bar listeners, which are set again
     * on every onResume, this runs only once from onCreate.
     */
    private void bindClickListeners() {
        findViewById(R.id.btnMoreThemes).setOnClickListener(this);
        findViewById(R.id.btnIconSize).setOnClickListener(this);
        quickReplyDetailBox.setOnClickListener(this);
        quickReplyThemeBox.setOnClickListener(this);
        stackOrientationBox.setOnClickListener(this);
        badgeBox.setOnClickListener(this);
        totalChatheadCountBox.setOnClickListener(this);
        updateDividerBox.setOnClickListener(this);
        dockAnimationBox.setOnClickListener(this);
        fadeAnimationBox.setOnClickListener(this);
        tickerOverStatusBarBox.setOnClickListener(this);
        findViewById(R.id.btnDemoTicker).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // In the check-box cases, isChecked already returns the state after the click, so that new
        // state is what gets stored.
        switch (v.getId()) {
            case R.id.btnIconSize:
                //initializes icon size
                robj.floating.notifications.preferences.Theme.initIconSize();
                // setProgress fires onProgressChanged, which updates the label and preview. It
                // does not reach onStopTrackingTouch, so this branch signals the service itself.
                iconSizeSeekBar.setProgress(Prefs.getInstance().getIconSize());
                ServiceUtils.restartService(this);
                break;
            case R.id.btnMoreThemes:
                // Any failure to start the store, such as no app handling the URI, is caught and
                // shown as a toast rather than ending the activity.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=fn+theme"));
                    // NO_HISTORY keeps the launched screen out of the back stack, and NEW_TASK
                    // starts it in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Unable to launch Google Play store, is it installed?", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.cbStackOrientation:
                // Stored as 1 when checked and 0 when not. onResume restores the box by testing
                // the stored value against 1.
                Prefs.getInstance().setOrientation(((CheckBox) v).isChecked() ? 1 : 0);
                ServiceUtils.startServiceWithAction(CustomizeActivity.this, "RELOAD_ORIENTATION");
                break;
            case R.id.cbTotalChatheadCount:
                Prefs.getInstance().setShowTotalBadge(((CheckBox) v).isChecked());
                // The position spinner stays usable while either badge option is on. For example,
                // unchecking the badge box while the total count box is still checked leaves it
                // enabled.
                badgePositionSpinner.setEnabled(badgeBox.isChecked() || totalChatheadCountBox.isChecked());
                ServiceUtils.startServiceWithAction(CustomizeActivity.this, "SETTINGS");
                break;
            case R.id.cbBadge:
                Prefs.getInstance().setShowBadge(((CheckBox) v).isChecked());
                badgePositionSpinner.setEnabled(badgeBox.isChecked() || totalChatheadCountBox.isChecked());
                ServiceUtils.startServiceWithAction(CustomizeActivity.this, "SETTINGS");
                break;
            case R.id.cbUpdateDivider:
                Prefs.getInstance().setUpdateDivider(((CheckBox) v).isChecked());
                ServiceUtils.startServiceWithAction(CustomizeActivity.this, "TXT_DIVIDER");
                break;
            case R.id.cbDockAnimation:
                Prefs.getInstance().setDock(((CheckBox) v).isChecked());
                // The fade timeout bar is shared by dock and fade, so it stays enabled while
                // either is on. The dock-showing bar follows dock alone. Example: dock off with
                // fade on leaves the timeout enabled and greys only the dock-showing bar.
                if (dockAnimationBox.isChecked()) {
                    fadeTimeoutSeekBar.setEnabled(true);
                    // "#555555" marks an enabled label and GRAY a disabled one, the same pair used
                    // everywhere on this screen.
                    fadeTimeoutLabel.setTextColor(Color.parseColor("#555555"));
                    dockShowingSeekBar.setEnabled(true);
                    dockShowingLabel.setTextColor(Color.parseColor("#555555"));
                } else {
                    if (!fadeAnimationBox.isChecked()) {
                        fadeTimeoutSeekBar.setEnabled(false);
                        fadeTimeoutLabel.setTextColor(Color.GRAY);
                    }
                    dockShowingSeekBar.setEnabled(false);
                    dockShowingLabel.setTextColor(Color.GRAY);
                }
                ServiceUtils.startServiceWithAction(CustomizeActivity.this, "ANIM_RELOAD");
                break;
            case R.id.cbFadeAnimation:
                Prefs.getInstance().setFade(((CheckBox) v).isChecked());
                // Mirrors the dock case: the fade alpha bar follows fade alone, and the shared
                // timeout bar is greyed only when dock is also off.
                if (fadeAnimationBox.isChecked()) {
                    fadeTimeoutSeekBar.setEnabled(true);
                    fadeTimeoutLabel.setTextColor(Color.parseColor("#555555"));
                    fadeAlphaSeekBar.setEnabled(true);
                    fadeAlphaLabel.setTextColor(Color.parseColor("#555555"));
                } else {
                    if (!dockAnimationBox.isChecked()) {
                        fadeTimeoutSeekBar.setEnabled(false);
                        fadeTimeoutLabel.setTextColor(Color.GRAY);
                    }
                    fadeAlphaSeekBar.setEnabled(false);
                    fadeAlphaLabel.setTextColor(Color.GRAY);
                }
                ServiceUtils.startServiceWithAction(CustomizeActivity.this, "ANIM_RELOAD");
                break;
            case R.id.cbTickerOverStatusBar:
                Prefs.getInstance().setTickerOverStatusbar(((CheckBox) v).isChecked());
                ServiceUtils.startServiceWithAction(CustomizeActivity.this, "RELOAD_TICKER");
                break;
            case R.id.btnDemoTicker:
                // Only sends the action; nothing is stored.
                ServiceUtils.startServiceWithAction(CustomizeActivity.this, "TICKER_DEMO");
                break;
            case R.id.cbQuickReplyDetail:
                Prefs.getInstance().setQuickReplyDetailView(((CheckBox) v).isChecked());
                ServiceUtils.startServiceWithAction(CustomizeActivity.this, "SETTINGS");
                break;
            case R.id.cbQuickReplyTheme:
                Prefs.getInstance().setQuickReplyTheme(((CheckBox) v).isChecked());
                ServiceUtils.startServiceWithAction(CustomizeActivity.this, "SETTINGS");
                break;
        }
    }

    /**
     * Applies the same enable rules as the dock and fade click cases to the stored states. It only
     * ever disables a bar; it never re-enables one.
     */
    private void initCheckStates() {
        fadeAnimationBox.setChecked(Prefs.getInstance().getFade());
        dockAnimationBox.setChecked(Prefs.getInstance().getDock());
        if (!fadeAnimationBox.isChecked()) {
            if (!dockAnimationBox.isChecked()) {
                fadeTimeoutSeekBar.setEnabled(false);
                fadeTimeoutLabel.setTextColor(Color.GRAY);
            }
            fadeAlphaSeekBar.setEnabled(false);
            fadeAlphaLabel.setTextColor(Color.GRAY);
        }
        if (!dockAnimationBox.isChecked()) {
            dockShowingSeekBar.setEnabled(false);
            dockShowingLabel.setTextColor(Color.GRAY);
        }
    }

    /**
     * Starts a new list on each call, so repeated onResume calls do not pile up entries. It must
     * run before loadThemePackages, which appends to this list. "light" and "dark" are the package
     * values onItemSelected checks to recognise the built-ins.
     */
    private void loadBuiltInThemes() {
        themeList = new ArrayList();
        themeList.add(new Theme(this, getResources().getString(R.string.lightTheme), "light", ""));
        themeList.add(new Theme(this, getResources().getString(R.string.darkTheme), "dark", ""));
    }

    private void loadThemePackages() {
        Intent intent = new Intent("robj.floating.notifications.THEME");
        PackageManager pm = getPackageManager();
        List<ResolveInfo> ril;

        // Results for both broadcast actions are joined into one list. A receiver matching both
        // actions is added once for each match.
        ril = pm.queryBroadcastReceivers(intent, 0);

        ril.addAll(pm.queryBroadcastReceivers(new Intent("robj.floating.notifications.THEME_MULTI"), 0));
        int count = ril.size();

        for (int i = 0; i < count; i++) {
            String prefix = "";
            String list_name;
            try {
                // Reads the receiver's meta-data. If the bundle is null, the getString call throws
                // and the catch below applies the same fallback as for a component that cannot be
                // found.
                Bundle metaData = pm.getReceiverInfo(new ComponentName(ril.get(i).activityInfo.packageName, ril.get(i).activityInfo.name), PackageManager.GET_META_DATA).metaData;
                // A missing "prefix" key gives an empty prefix. A missing "list_name" key falls
                // back to the receiver's own label.
                prefix = metaData.getString("prefix") != null ? metaData.getString("prefix") : "";
                list_name = metaData.getString("list_name") != null ? metaData.getString("list_name") : ril.get(i).loadLabel(getPackageManager()).toString();
            } catch (Exception e) {
                list_name = ril.get(i).loadLabel(getPackageManager()).toString();
                prefix = "";
            }
            themeList.add(new Theme(this, list_name, ril.get(i).activityInfo.packageName, prefix));
        }

        // The built-in entries are sorted in with the packages by label, so they are not
        // necessarily first. String comparison is case-sensitive.
        Collections.sort(themeList);
    }

    /**
     * Icon packs are found as activities that declare the MAIN action together with the launcher
     * theme category.
     */
    private void loadIconPacks() {
        iconPackList = new ArrayList();
        List<ResolveInfo> ril;
        Intent intent = new Intent("android.intent.action.MAIN", null);
        intent.addCategory("com.anddoes.launcher.THEME");
        PackageManager pm = getPackageManager();

        ril = pm.queryIntentActivities(intent, 0);
        int count = ril.size();

        for (int i = 0; i < count; i++) {
            iconPackList.add(new Theme(this, ril.get(i).loadLabel(getPackageManager()).toString(), ril.get(i).activityInfo.packageName, ""));
        }

        Collections.sort(iconPackList);
        // Inserted after sorting so "none" always stays at index 0 with an empty package name.
        // onItemSelected and the touch listener use position 0 or that empty name to recognise it.
        iconPackList.add(0, new Theme(this, getResources().getString(R.string.none), "", ""));
    }

    private void initBadgeOptions() {
        badgeBox.setChecked(Prefs.getInstance().getShowBadge());
        totalChatheadCountBox.setChecked(Prefs.getInstance().getShowTotalBadge());

        // The order of these labels fixes the stored badge position: 0 top left, 1 top right, 2
        // bottom left, 3 bottom right.
        List<String> badges = new ArrayList<String>();
        badges.add("Top left");
        badges.add("Top right");
        badges.add("Bottom left");
        badges.add("Bottom right");
        ArrayAdapter adapter = new ArrayAdapter(CustomizeActivity.this, android.R.layout.simple_spinner_item, badges);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        badgePositionSpinner.setAdapter(adapter);
        // onItemSelected ignores a callback whose position equals the stored one, so restoring the
        // selection here does not send a SETTINGS action.
        badgePositionSpinner.setSelection(Prefs.getInstance().getBadgePosition());
        badgePositionSpinner.setOnItemSelectedListener(this);
        // Only disables. The click handlers are what enable the spinner again.
        if (!badgeBox.isChecked() && !totalChatheadCountBox.isChecked()) {
            badgePositionSpinner.setEnabled(false);
        }
    }

    private void initThemeSpinner() {
        List<String> themes = new ArrayList<String>();
        int i, count, position = 0;
        count = themeList.size();
        for (i = 0; i < count; i++) {
            themes.add(((Theme) themeList.get(i)).label);
            // A row matches when its package equals the stored one and, if a label is stored, the
            // label matches too. The last match wins, and with no stored package or no match row 0
            // is used. Example: a package offering "Blue" and "Red" with stored label "Red"
            // selects Red; with no stored label, whichever of the two comes later is chosen.
            if (!TextUtils.isEmpty(Prefs.getInstance().getThemePackage())) {
                if (((Theme) themeList.get(i)).packageName.equals(Prefs.getInstance().getThemePackage()) &&
                        (TextUtils.isEmpty(Prefs.getInstance().getThemeLabel()) || ((Theme) themeList.get(i)).label.equals(Prefs.getInstance().getThemeLabel()))) {
                    position = i;
                }
            }
        }
        ArrayAdapter adapter = new ArrayAdapter(CustomizeActivity.this, android.R.layout.simple_spinner_item, themes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        themeSpinner.setAdapter(adapter);
        themeSpinner.setSelection(position);
        themeSpinner.setOnItemSelectedListener(this);
    }

    private void initIconPackSpinner() {
        List<String> iconPacks = new ArrayList<String>();
        int i, count, position = 0;
        count = iconPackList.size();
        for (i = 0; i < count; i++) {
            iconPacks.add(((Theme) iconPackList.get(i)).label);
            if (!TextUtils.isEmpty(Prefs.getInstance().getIconPack())) {
                // The "none" row has an empty package, and the guard above requires a non-empty
                // stored value, so "none" is only chosen through the default position 0.
                if (((Theme) iconPackList.get(i)).packageName.equals(Prefs.getInstance().getIconPack())) {
                    position = i;
                }
            }
        }
        ArrayAdapter adapter = new ArrayAdapter(CustomizeActivity.this, android.R.layout.simple_spinner_item, iconPacks);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        iconPackSpinner.setAdapter(adapter);
        iconPackSpinner.setSelection(position);
        iconPackSpinner.setOnItemSelectedListener(this);
        iconPackSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Checks the row selected before this tap. Tapping while "none" is
                        // selected shows the explanation dialog once per tap, since only ACTION_UP
                        // is handled.
                        if (((Theme) iconPackList.get(iconPackSpinner.getSelectedItemPosition())).packageName.equals("")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(CustomizeActivity.this);
                            builder.setTitle(R.string.iconPack);
                            builder.setIcon(R.drawable.icon_on);
                            builder.setPositiveButton(R.string.ok, null);
                            builder.setMessage(R.string.iconPackText);
                            builder.show();
                        }
                        break;
                }
                // Returning false lets the spinner still handle the touch and open its drop-down.
                return false;
            }
        });
    }

    /**
     * Labels are written here directly because on the first call each listener is attached only
     * after setProgress, so onProgressChanged cannot fill them.
     */
    public void initSeekBars() {
        //iconsizeseekbar
        iconSizeLabel.setText(getResources().getString(R.string.iconlabel) + Prefs.getInstance().getIconSize());
        iconSizeSeekBar.setProgress(Prefs.getInstance().getIconSize());
        iconSizeSeekBar.setOnSeekBarChangeListener(this);
        // The preview is sized in pixels equal to the icon size. For example, 48 gives a 48x48
        // image.
        chatHeadPreview.setLayoutParams(new LinearLayout.LayoutParams(Prefs.getInstance().getIconSize(), Prefs.getInstance().getIconSize()));
        //font size
        fontSizeLabel.setText(getResources().getString(R.string.fontsizelabel) + " " + Prefs.getInstance().getFontSize());
        fontSizeLabel.setTextSize(Prefs.getInstance().getFontSize());
        fontSizeSeekBar.setProgress(Prefs.getInstance().getFontSize());
        fontSizeSeekBar.setOnSeekBarChangeListener(this);
        //max lines
        maxLinesLabel.setText(getResources().getString(R.string.maxLinesLabel) + " " + Prefs.getInstance().getMaxLines());
        maxLinesSeekBar.setProgress(Prefs.getInstance().getMaxLines());
        maxLinesSeekBar.setOnSeekBarChangeListener(this);
        //max width
        maxWidthLabel.setText(getResources().getString(R.string.maxWidthLabel) + " " + Prefs.getInstance().getMaxWidth() + "px");
        // setMax must come before setProgress, because SeekBar clamps progress to its max. With
        // the default max of 100, a stored width of 600 would appear as 100. The display width in
        // pixels is the upper bound.
        maxWidthSeekBar.setMax(((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth());
        maxWidthSeekBar.setProgress(Prefs.getInstance().getMaxWidth());
        maxWidthSeekBar.setOnSeekBarChangeListener(this);
        //fade timeout slider
        fadeTimeoutLabel.setText(getResources().getString(R.string.fadetimeout) + " " + Prefs.getInstance().getDockTimeout());
        fadeTimeoutSeekBar.setProgress(Prefs.getInstance().getDockTimeout());
        fadeTimeoutSeekBar.setOnSeekBarChangeListener(this);
        //fade alpha slider
        fadeAlphaLabel.setText(getResources().getString(R.string.fadeTransparency) + " " + Prefs.getInstance().getFadeAlpha() + "%");
        fadeAlphaSeekBar.setProgress(Prefs.getInstance().getFadeAlpha());
        fadeAlphaSeekBar.setOnSeekBarChangeListener(this);
        //dock showing seekbar
        dockShowingLabel.setText(getResources().getString(R.string.amountDocked) + " " + Prefs.getInstance().getDockShowing() + "%");
        dockShowingSeekBar.setProgress(Prefs.getInstance().getDockShowing());
        dockShowingSeekBar.setOnSeekBarChangeListener(this);
        //ticker timeout seekbar
        tickerTimeoutLabel.setText(getResources().getString(R.string.ticker_timeout) + " " + Prefs.getInstance().getTickerTimeout());
        tickerTimeoutSeekBar.setProgress(Prefs.getInstance().getTickerTimeout());
        tickerTimeoutSeekBar.setOnSeekBarChangeListener(this);
        //ticker font size seekbar
        tickerFontSizeLabel.setText(getResources().getString(R.string.fontsizelabel) + " " + Prefs.getInstance().getTickerFontSize());
        tickerFontSizeSeekBar.setProgress(Prefs.getInstance().getTickerFontSize());
        tickerFontSizeSeekBar.setOnSeekBarChangeListener(this);
        //ticker max lines seekbar
        tickerMaxLinesLabel.setText(getResources().getString(R.string.maxLinesLabel) + " " + Prefs.getInstance().getTickerMaxLines());
        tickerMaxLinesSeekBar.setProgress(Prefs.getInstance().getTickerMaxLines());
        tickerMaxLinesSeekBar.setOnSeekBarChangeListener(this);
        //icon gap
        iconGapLabel.setText(getResources().getString(R.string.iconGapLabel) + " " + Prefs.getInstance().getIconGap());
        iconGapSeekBar.setProgress(Prefs.getInstance().getIconGap());
        iconGapSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        //nothing
    }

    /**
     * Only refreshes labels and the preview while the bar moves; Prefs are written on release in
     * onStopTrackingTouch. fromUser is not checked, so programmatic setProgress calls, such as the
     * icon reset or a theme font size, also refresh labels.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Ids are compared against the injected bars in order, and the first match handles the
        // change.
        if (iconSizeSeekBar.getId() == seekBar.getId()) {
            iconSizeLabel.setText(getResources().getString(R.string.iconlabel) + progress);
            chatHeadPreview.setLayoutParams(new LinearLayout.LayoutParams(progress, progress));
        } else if (fontSizeSeekBar.getId() == seekBar.getId()) {
            fontSizeLabel.setText(getResources().getString(R.string.fontsizelabel) + " " + progress);
            // The label is drawn at the chosen size, so it previews the font as the bar moves.
            fontSizeLabel.setTextSize(progress);
        } else if (maxLinesSeekBar.getId() == seekBar.getId()) {
            maxLinesLabel.setText(getResources().getString(R.string.maxLinesLabel) + " " + progress);
        } else if (maxWidthSeekBar.getId() == seekBar.getId()) {
            maxWidthLabel.setText(getResources().getString(R.string.maxWidthLabel) + " " + progress + "px");
        } else if (fadeTimeoutSeekBar.getId() == seekBar.getId()) {
            fadeTimeoutLabel.setText(getResources().getString(R.string.fadetimeout) + " " + progress);
        } else if (fadeAlphaSeekBar.getId() == seekBar.getId()) {
            fadeAlphaLabel.setText(getResources().getString(R.string.fadeTransparency) + " " + progress + "%");
        } else if (dockShowingSeekBar.getId() == seekBar.getId()) {
            dockShowingLabel.setText(getResources().getString(R.string.amountDocked) + " " + progress + "%");
        } else if (tickerTimeoutSeekBar.getId() == seekBar.getId()) {
            tickerTimeoutLabel.setText(getResources().getString(R.string.ticker_timeout) + " " + progress);
        } else if (iconGapSeekBar.getId() == seekBar.getId()) {
            iconGapLabel.setText(getResources().getString(R.string.iconGapLabel) + " " + progress);
        } else if (tickerFontSizeSeekBar.getId() == seekBar.getId()) {
            tickerFontSizeLabel.setText(getResources().getString(R.string.fontsizelabel) + " " + progress);
        } else if (tickerMaxLinesSeekBar.getId() == seekBar.getId()) {
            tickerMaxLinesLabel.setText(getResources().getString(R.string.maxLinesLabel) + " " + progress);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Saves the value only when the finger lifts, so one store and one service signal happen
        // per drag.
        switch (seekBar.getId()) {
            case R.id.sbIcon:
                // Icon size returns early, sending only RELOAD_THEME and skipping the SETTINGS
                // action at the end.
                Prefs.getInstance().setIconSize(seekBar.getProgress());
                //tell the service to reload the theme
                ServiceUtils.startServiceWithAction(CustomizeActivity.this, "RELOAD_THEME");
                return;
            case R.id.sbFontSize:
                Prefs.getInstance().setFontSize(seekBar.getProgress());
                break;
            case R.id.sbMaxLines:
                Prefs.getInstance().setMaxLines(seekBar.getProgress());
                break;
            case R.id.sbMaxWidth:
                Prefs.getInstance().setMaxWidth(seekBar.getProgress());
                break;
            case R.id.sbFadeTimeout:
                Prefs.getInstance().setDockTimeout(seekBar.getProgress());
                // The three animation bars send ANIM_RELOAD and then also reach the SETTINGS
                // action below.
                ServiceUtils.startServiceWithAction(CustomizeActivity.this, "ANIM_RELOAD");
                break;
            case R.id.sbFadeAlpha:
                Prefs.getInstance().setFadeAlpha(seekBar.getProgress());
                ServiceUtils.startServiceWithAction(CustomizeActivity.this, "ANIM_RELOAD");
                break;
            case R.id.sbDockShowing:
                Prefs.getInstance().setDockShowing(seekBar.getProgress());
                ServiceUtils.startServiceWithAction(CustomizeActivity.this, "ANIM_RELOAD");
                break;
            case R.id.sbTickerTimeout:
                Prefs.getInstance().setTickerTimeout(seekBar.getProgress());
                break;
            case R.id.sbIconGap:
                Prefs.getInstance().setIconGap(seekBar.getProgress());
                break;
            case R.id.sbTickerFontSize:
                Prefs.getInstance().setTickerFontSize(seekBar.getProgress());
                break;
            case R.id.sbTickerMaxLines:
                Prefs.getInstance().setTickerMaxLines(seekBar.getProgress());
                break;
        }
        // Reached by every case except icon size, including an unknown id.
        ServiceUtils.startServiceWithAction(CustomizeActivity.this, "SETTINGS");
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        Spinner spinner = (Spinner) adapterView;
        if (spinner.getId() == R.id.spnMask) {
            String packageName = ((Theme) themeList.get(position)).packageName;
            String prefix = ((Theme) themeList.get(position)).prefix;
            String label = ((Theme) themeList.get(position)).label;
            // Stores the theme when no package is stored or when package, prefix or label differs.
            // This skips repeated callbacks for the same choice, such as the one that can follow
            // restoring the selection in onResume.
            if (TextUtils.isEmpty(Prefs.getInstance().getThemePackage()) ||
                    !packageName.equals(Prefs.getInstance().getThemePackage()) ||
                    !prefix.equals(Prefs.getInstance().getThemePrefix()) ||
                    !label.equals(Prefs.getInstance().getThemeLabel())) {
                Prefs.getInstance().setTheme(packageName, prefix, label);
                try {
                    // The built-ins take their font size from this app's own resources.
                    if (packageName.equals("light") || packageName.equals("dark")) {
                        int fontSize = getResources().getInteger(R.integer.fontSize);
                        // Only a positive size is applied. A value of 0 leaves the current font
                        // size as it is.
                        if (fontSize > 0) {
                            fontSizeLabel.setTextSize(fontSize);
                            // setProgress triggers onProgressChanged, which also rewrites the font
                            // label text.
                            fontSizeSeekBar.setProgress(fontSize);
                            Prefs.getInstance().setFontSize(fontSize);
                        }
                    } else {
                        // Loads the theme package's resources and looks up an integer named prefix
                        // + "fontSize". For example, prefix "blue_" gives "blue_fontSize".
                        Context otherContext = createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
                        Resources res = otherContext.getResources();
                        int theme_font_size_id = res.getIdentifier(prefix + "fontSize", "integer", packageName);
                        // getIdentifier returns 0 when the name is missing, and getInteger(0) then
                        // throws. The catch below logs it and leaves the font size unchanged, and
                        // RELOAD_THEME is still sent.
                        int fontSize = res.getInteger(theme_font_size_id);
                        if (fontSize > 0) {
                            fontSizeLabel.setTextSize(fontSize);
                            fontSizeSeekBar.setProgress(fontSize);
                            Prefs.getInstance().setFontSize(fontSize);
                        }
                    }
                } catch (Exception e) {
                    //no custom font size provided
                    Log.e("Main", "Couldn't find theme resources");
                }

                //tell the service about the theme change
                ServiceUtils.startServiceWithAction(CustomizeActivity.this, "RELOAD_THEME");
            }
        } else if (spinner.getId() == R.id.spnBadge) {
            // Position is the index in the badge label list, so it is stored as 0 to 3.
            if (Prefs.getInstance().getBadgePosition() != position) {
                Prefs.getInstance().setBadgePosition(position);
                ServiceUtils.startServiceWithAction(CustomizeActivity.this, "SETTINGS");
            }
        } else {
            // Any spinner other than the theme and badge spinners is treated as the icon-pack
            // spinner.
            String packageName = ((Theme) iconPackList.get(position)).packageName;
            // Examples: nothing stored and row 0 chosen does nothing. Nothing stored and row 2
            // chooses that pack. Stored "x" and row 0 stores "", which clears the pack. Stored "x"
            // and the same row selected again does nothing.
            if ((position > 0 && TextUtils.isEmpty(Prefs.getInstance().getIconPack())) ||
                    (!TextUtils.isEmpty(Prefs.getInstance().getIconPack()) &&
                    !Prefs.getInstance().getIconPack().equals(packageName))) {
                Prefs.getInstance().setIconPack(packageName);
                ServiceUtils.startServiceWithAction(CustomizeActivity.this, "ICON_PACK");
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        //do nothing
    }

    @Override
    public void onResume() {
        super.onResume();
        // Order matters: built-in themes create themeList before loadThemePackages appends to it,
        // and both lists must exist before the spinners are built from them.
        loadBuiltInThemes();
        loadThemePackages();
        loadIconPacks();
        initThemeSpinner();
        initIconPackSpinner();
        initSeekBars();
        // Runs after initSeekBars so the enable state is applied to bars that already hold their
        // stored values.
        initCheckStates();
        updateDividerBox.setChecked(Prefs.getInstance().getUpdateDivider());
        tickerOverStatusBarBox.setChecked(Prefs.getInstance().getTickerOverStatusbar());
        stackOrientationBox.setChecked(Prefs.getInstance().getOrientation() == 1);
        quickReplyDetailBox.setChecked(Prefs.getInstance().getQuickReplyDetailView());
        quickReplyThemeBox.setChecked(Prefs.getInstance().getQuickReplyTheme());
        // Restores both badge boxes before deciding whether the position spinner is disabled.
        initBadgeOptions();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed, pairing with the slideInRight call in onCreate.
        AnimUtils.slideInLeft(this);
    }

    /**
     * One row of the theme or icon-pack list. label is the text shown. packageName is the source
     * package, or the "light", "dark" or "" marker. prefix is put before resource names looked up
     * in that package.
     */
    static class Theme implements Comparable {
        final CustomizeActivity activity;
        final String label;
        final String packageName;
        final String prefix;


        Theme(CustomizeActivity activity, String label, String packageName, String prefix) {
            this.activity = activity;
            this.label = label;
            this.packageName = packageName;
            this.prefix = prefix;
        }

        @Override
        public int compareTo(Object other) {
            return this.compareLabel((Theme)other);
        }

        public int compareLabel(Theme theme) {
            // Compares labels case-sensitively, so "Zed" sorts before "apple". A null label would
            // throw here.
            return this.label.compareTo(theme.label);
        }
    }
}
