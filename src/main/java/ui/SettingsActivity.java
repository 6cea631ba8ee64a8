/*
 * A settings screen that loads each stored option from the Prefs singleton into checkboxes, two
 * spinners and a seek bar on every resume, and writes each user change straight back to Prefs.
 * Most handlers also raise the settingsChanged flag, and onPause then starts the service once with
 * the RELOAD_SETTING_PREFS action so the changes are picked up together. The lockscreen toggle
 * instead starts the service with its own LOCKSCREEN action at once. Dependent options (privacy
 * under lockscreen, running apps under blacklist) are greyed and disabled while their parent box
 * is off. A new-feature overlay is laid over the screen until the user finishes it.
 */
package ui;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextSwitcher;
import android.widget.TextView;

import base.ToolbarActivity;

import java.util.ArrayList;
import java.util.List;

import robj.floating.notifications.R;
import robj.floating.notifications.preferences.Prefs;
import robj.floating.notifications.utils.AnimUtils;
import robj.floating.notifications.utils.ServiceUtils;

import tutorial.NewFeatureSettings;

/**
 * One instance serves as the click, spinner and seek bar listener for every widget, and each
 * callback tells the widgets apart by view id.
 */
public class SettingsActivity extends ToolbarActivity
		implements View.OnClickListener, AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener {
	
	private TextView doubleTapLabel;
	private SeekBar doubleTapSeekBar;
	/**
	 * Set by any handler whose preference the service must reload; it is never set back to false,
	 * so once true every later pause sends the reload action.
	 */
	private boolean settingsChanged;
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the default back handling so this slide replaces the transition used when the
		// activity finishes.
		AnimUtils.slideInLeft(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		AnimUtils.slideInRight(this);
	}

	@Override
	public void onClick(View v) {
		
		// The cast holds because bindClickListeners registers this listener on checkboxes only;
		// the state read is the one after the click.
		boolean checked = ((CheckBox) v).isChecked();

		switch (v.getId()) {
		case R.id.cbNotOpenWindow:
			Prefs.getInstance().setNotOpenWindow(checked);
			settingsChanged = true;
			break;
		case R.id.cbHideAllOnIntent:
			Prefs.getInstance().setHideAllOnIntent(checked);
			settingsChanged = true;
			break;
		case R.id.cbStateChanged:
			Prefs.getInstance().setStateChanged(checked);
			settingsChanged = true;
			break;
		case R.id.cbCloseOnOutsideTouch:
			Prefs.getInstance().setCloseOnOutsideTouch(checked);
			settingsChanged = true;
			break;
		case R.id.cbRememberPosition:
			Prefs.getInstance().setRememberPosition(checked);
			settingsChanged = true;
			break;
		case R.id.cbPersistentHalo:
			Prefs.getInstance().setPersistentHalo(checked);
			settingsChanged = true;
			break;
		// Blacklist and lockscreen go through their own methods because they must also update the
		// look of a dependent checkbox.
		case R.id.cbBlacklist:
			onBlacklistChanged(checked);
			break;
		case R.id.cbBlacklistRunning:
			Prefs.getInstance().setBlacklistRunning(checked);
			settingsChanged = true;
			break;
		case R.id.cbLockscreen:
			onLockscreenChanged(checked);
			break;
		case R.id.cbLockscreenPrivacy:
			Prefs.getInstance().setLockscreenPrivacy(checked);
			settingsChanged = true;
			break;
		case R.id.cbClearFromStatusBar:
			Prefs.getInstance().setClearFromStatusbar(checked);
			settingsChanged = true;
			break;
		}
	}

	@Override
	public void onPause() {
		// The reload is deferred to pause so several changes in one visit start the service only
		// once.
		super.onPause();
		if (settingsChanged)
			ServiceUtils.startServiceWithAction(this, "RELOAD_SETTING_PREFS");
	}

	@Override
	public void onResume() {
		super.onResume();
		// All setup sits in onResume rather than onCreate, so widgets are re-read from Prefs each
		// time the screen comes back. The tutorial goes last because it measures the views the
		// earlier steps filled in.
		bindClickListeners();
		initDoubleTapSeekBar();
		initLockscreenOptions();
		initFullscreenSpinners();
		syncCheckBoxStates();
		showNewFeatureTutorial();
	}

	private void bindClickListeners() {
		findViewById(R.id.cbClearFromStatusBar).setOnClickListener(this);
		findViewById(R.id.cbNotOpenWindow).setOnClickListener(this);
		findViewById(R.id.cbCloseOnOutsideTouch).setOnClickListener(this);
		findViewById(R.id.cbStateChanged).setOnClickListener(this);
		findViewById(R.id.cbHideAllOnIntent).setOnClickListener(this);
		findViewById(R.id.cbRememberPosition).setOnClickListener(this);
		findViewById(R.id.cbBlacklist).setOnClickListener(this);
		findViewById(R.id.cbBlacklistRunning).setOnClickListener(this);
		findViewById(R.id.cbPersistentHalo).setOnClickListener(this);
		findViewById(R.id.cbLockscreen).setOnClickListener(this);
		findViewById(R.id.cbLockscreenPrivacy).setOnClickListener(this);
	}

	private void showNewFeatureTutorial() {
		// tvTutorialText is the overlay's own view: a resume while it is shown adds no second one.
		if (Prefs.getInstance().getNewFeatures() && findViewById(R.id.tvTutorialText) == null) {

			// Inflated with no parent; its size comes from the LayoutParams given to addView
			// below.
			final NewFeatureSettings newFeatureSettings = (NewFeatureSettings) getLayoutInflater().inflate(R.layout.new_feature_settings, null);
			newFeatureSettings.setOnFinishListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((RelativeLayout) findViewById(R.id.settingsView)).removeView(newFeatureSettings);
					// The flag is cleared only when the overlay finishes, so leaving the screen
					// earlier shows it again on the next resume.
					Prefs.getInstance().setNewFeatures(false);
				}
			});

			((RelativeLayout) findViewById(R.id.settingsView)).addView(newFeatureSettings, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			
			final View fullscreenView = findViewById(R.id.vwFullscreen);
			
			final TextSwitcher tutorialSwitcher = (TextSwitcher) newFeatureSettings.findViewById(R.id.tvTutorialText);
			final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)tutorialSwitcher.getLayoutParams();
			
			final ScrollView scrollView = (ScrollView)findViewById(R.id.settingsScrollView);
			
			// Runs after layout so the view heights are known
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					// Scrolls so the fullscreen row sits one row height below the top: with top
					// 800 and height 120 it scrolls to 680.
					scrollView.smoothScrollTo(0, fullscreenView.getTop() - fullscreenView.getHeight());
					
					// With a row height of 120 and a switcher height of 40 this gives 50; it goes
					// negative when the switcher is taller than the row minus 30.
					int bottomMargin = fullscreenView.getHeight() - tutorialSwitcher.getHeight() - 30;

					// Passed as the top margin, with 30 on the left and right and 0 at the bottom.
					layoutParams.setMargins(30, bottomMargin, 30, 0);
					tutorialSwitcher.setLayoutParams(layoutParams);
					
					// Both heights come from the fullscreen row; the bottom one is 50 less, e.g.
					// 120 and 70.
					newFeatureSettings.setTopHeight(fullscreenView.getHeight());
					newFeatureSettings.setBottomHeight(fullscreenView.getHeight() - 50);

				}
			});

			
		}
	}

	private void syncCheckBoxStates() {
		((CheckBox) findViewById(R.id.cbNotOpenWindow)).setChecked(Prefs.getInstance().getNotOpenWindow());
		((CheckBox) findViewById(R.id.cbCloseOnOutsideTouch)).setChecked(Prefs.getInstance().getCloseOnOutsideTouch());
		((CheckBox) findViewById(R.id.cbStateChanged)).setChecked(Prefs.getInstance().getStateChanged());
		((CheckBox) findViewById(R.id.cbHideAllOnIntent)).setChecked(Prefs.getInstance().getHideAllOnIntent());
		((CheckBox) findViewById(R.id.cbRememberPosition)).setChecked(Prefs.getInstance().getRememberPosition());
		((CheckBox) findViewById(R.id.cbBlacklist)).setChecked(Prefs.getInstance().getBlacklistEnabled());
		((CheckBox) findViewById(R.id.cbBlacklistRunning)).setChecked(Prefs.getInstance().getBlacklistRunning());
		((CheckBox) findViewById(R.id.cbBlacklistRunning)).setEnabled(((CheckBox) findViewById(R.id.cbBlacklist)).isChecked());
		((CheckBox) findViewById(R.id.cbBlacklistRunning))
				.setTextColor(((CheckBox) findViewById(R.id.cbBlacklist)).isChecked() ? getResources().getColor(R.color.textColor) : Color.GRAY);
		((CheckBox) findViewById(R.id.cbPersistentHalo)).setChecked(Prefs.getInstance().getPersistantHalo());
		// Only on API 18 and above is this box synced from Prefs; below that it keeps the state
		// given by the layout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			((CheckBox) findViewById(R.id.cbClearFromStatusBar)).setChecked(Prefs.getInstance().getClearFromStatusbar());
	}

	private void initLockscreenOptions() {

		CheckBox cbLockscreen = (CheckBox) findViewById(R.id.cbLockscreen);
		cbLockscreen.setChecked(Prefs.getInstance().getLockscreen());

		CheckBox cbPrivacy = (CheckBox) findViewById(R.id.cbLockscreenPrivacy);
		cbPrivacy.setChecked(Prefs.getInstance().getLockscreenPrivacy());

		// Only the off case is handled here; the enabled look comes from the layout or from an
		// earlier onLockscreenChanged.
		if (!cbLockscreen.isChecked()) {
			cbPrivacy.setEnabled(false);
			cbPrivacy.setTextColor(Color.GRAY);
		}
	}

	/**
	 * Both spinners use the same three labels, and the chosen position is stored as the
	 * preference, so list order must match stored values 0 to 2.
	 */
	private void initFullscreenSpinners() {
		int fsPref = Prefs.getInstance().getFullscreen();
		Resources rsrc = getResources();
		Spinner spnFullscreen = (Spinner) findViewById(R.id.spnFullscreen);

		List<String> spinnerVals = new ArrayList<String>();
		spinnerVals.add(rsrc.getString(R.string.fn_only));
		spinnerVals.add(rsrc.getString(R.string.ticker_only));
		spinnerVals.add(rsrc.getString(R.string.fn_ticker));

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerVals);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnFullscreen.setAdapter(adapter);
		// The stored preference is used directly as a position and must lie within the three
		// entries.
		spnFullscreen.setSelection(fsPref);
		spnFullscreen.setOnItemSelectedListener(this);

		int nfsPref = Prefs.getInstance().getNonFullscreen();
		Spinner spnNonFullscreen = (Spinner) findViewById(R.id.spnNonFullscreen);

		spinnerVals = new ArrayList<String>();
		spinnerVals.add(rsrc.getString(R.string.fn_only));
		spinnerVals.add(rsrc.getString(R.string.ticker_only));
		spinnerVals.add(rsrc.getString(R.string.fn_ticker));

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerVals);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnNonFullscreen.setAdapter(adapter);
		spnNonFullscreen.setSelection(nfsPref);
		spnNonFullscreen.setOnItemSelectedListener(this);

	}

	/**
	 * The privacy box is enabled and darkened while the lockscreen box is checked, and greyed and
	 * disabled otherwise.
	 */
	public void onLockscreenChanged(boolean checked) {
		Prefs.getInstance().setLockscreen(checked);
		if (((CheckBox) findViewById(R.id.cbLockscreen)).isChecked()) {
			((CheckBox) findViewById(R.id.cbLockscreenPrivacy)).setEnabled(true);
			((CheckBox) findViewById(R.id.cbLockscreenPrivacy)).setTextColor(Color.parseColor("#555555"));
		} else {
			((CheckBox) findViewById(R.id.cbLockscreenPrivacy)).setEnabled(false);
			((CheckBox) findViewById(R.id.cbLockscreenPrivacy)).setTextColor(Color.GRAY);
		}
		// The service is told at once with its own action, and settingsChanged is left unset, so
		// this toggle alone triggers no reload on pause.
		ServiceUtils.startServiceWithAction(this, "LOCKSCREEN");
	}

	public void onBlacklistChanged(boolean checked) {
		Prefs.getInstance().setBlacklist(checked);
		((CheckBox) findViewById(R.id.cbBlacklistRunning)).setTextColor(getResources().getColor(R.color.textColor));
		((CheckBox) findViewById(R.id.cbBlacklistRunning)).setEnabled(true);
		if (checked) {
			// When turned on, a dialog explains how to use the blacklist, with a message picked by
			// API level; the OK button only closes it.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.blacklist);
			builder.setIcon(R.drawable.blacklist_icon);
			builder.setPositiveButton(R.string.ok, null);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				builder.setMessage(R.string.blacklistHow_18);
			} else {
				builder.setMessage(R.string.blacklistHow);
			}
			builder.show();
		} else {
			((CheckBox) findViewById(R.id.cbBlacklistRunning)).setTextColor(Color.GRAY);
			((CheckBox) findViewById(R.id.cbBlacklistRunning)).setEnabled(false);
		}
		settingsChanged = true;
	}

	/**
	 * The label reads the doubletap string, a space and the number, e.g. threshold 300 gives
	 * "<label> 300"; progress is set before the listener is attached, so no change callback fires
	 * here.
	 */
	public void initDoubleTapSeekBar() {
		doubleTapSeekBar = (SeekBar) findViewById(R.id.sbDoubleTap);
		doubleTapLabel = (TextView) findViewById(R.id.tvDoubleTapLabel);
		int threshold = Prefs.getInstance().getDoubleTapThreshold();
		doubleTapLabel.setText(getResources().getString(R.string.doubletap) + " " + threshold);
		doubleTapSeekBar.setProgress(threshold);
		doubleTapSeekBar.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		Spinner spinner = (Spinner) parent;
		switch (spinner.getId()) {
		case R.id.spnFullscreen:
			// The spinner position is saved as is, matching the index order built in
			// initFullscreenSpinners.
			Prefs.getInstance().setFullscreen(pos);
			settingsChanged = true;
			break;
		case R.id.spnNonFullscreen:
			Prefs.getInstance().setNonFullscreen(pos);
			settingsChanged = true;
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only the label changes while dragging; the value is saved on release in
		// onStopTrackingTouch.
		if (doubleTapSeekBar.getId() == seekBar.getId()) {
			doubleTapLabel.setText(getResources().getString(R.string.doubletap) + " " + progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (doubleTapSeekBar.getId() == seekBar.getId()) {
			// Saving only when the touch ends writes Prefs once per drag instead of at every
			// progress step.
			Prefs.getInstance().setDoubleTapThreshold(seekBar.getProgress());
			settingsChanged = true;
		}
	}

}
