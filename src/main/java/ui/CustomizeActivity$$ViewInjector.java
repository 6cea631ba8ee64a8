/*
 * Binds the views of CustomizeActivity's layout to its fields and releases them again. inject
 * looks up each required view by resource id in the given source, casts it to the field's type and
 * assigns it, so every field is set once inject returns without failing. reset sets the same
 * fields back to null. The activity calls ButterKnife.inject(this) right after setContentView, so
 * the views must already be inflated when inject runs.
 */
package ui;

import butterknife.ButterKnife;

import robj.floating.notifications.R;

/**
 * ButterKnife finds this class from the target class name plus the "$$ViewInjector" suffix, so the
 * class must keep this name and package to be found for CustomizeActivity.
 */
public class CustomizeActivity$$ViewInjector implements ButterKnife.Injector<CustomizeActivity> {
  /**
   * Assignments run in order, and the first view that is missing or of the wrong type stops the
   * method, leaving later fields unset. The target's fields are package-private, which is why this
   * class sits in the same package as the activity.
   */
  @Override public void inject(ButterKnife.Finder finder, CustomizeActivity target, Object source) {
    // findRequiredView resolves the id against the source and fails if nothing is found. castView
    // then casts the result to the field's declared type, here CheckBox. The quoted text only goes
    // into the failure message.
    target.updateDividerBox = finder.castView(finder.findRequiredView(source, R.id.cbUpdateDivider, "field 'cbUpdateDivider'"), R.id.cbUpdateDivider, "field 'cbUpdateDivider'");
    target.tickerOverStatusBarBox = finder.castView(finder.findRequiredView(source, R.id.cbTickerOverStatusBar, "field 'cbTickerOverStatusBar'"), R.id.cbTickerOverStatusBar, "field 'cbTickerOverStatusBar'");
    target.fadeAnimationBox = finder.castView(finder.findRequiredView(source, R.id.cbFadeAnimation, "field 'cbFadeAnimation'"), R.id.cbFadeAnimation, "field 'cbFadeAnimation'");
    target.dockAnimationBox = finder.castView(finder.findRequiredView(source, R.id.cbDockAnimation, "field 'cbDockAnimation'"), R.id.cbDockAnimation, "field 'cbDockAnimation'");
    target.badgeBox = finder.castView(finder.findRequiredView(source, R.id.cbBadge, "field 'cbBadge'"), R.id.cbBadge, "field 'cbBadge'");
    target.totalChatheadCountBox = finder.castView(finder.findRequiredView(source, R.id.cbTotalChatheadCount, "field 'cbTotalChatheadCount'"), R.id.cbTotalChatheadCount, "field 'cbTotalChatheadCount'");
    target.stackOrientationBox = finder.castView(finder.findRequiredView(source, R.id.cbStackOrientation, "field 'cbStackOrientation'"), R.id.cbStackOrientation, "field 'cbStackOrientation'");
    target.quickReplyDetailBox = finder.castView(finder.findRequiredView(source, R.id.cbQuickReplyDetail, "field 'cbQuickReplyDetail'"), R.id.cbQuickReplyDetail, "field 'cbQuickReplyDetail'");
    target.quickReplyThemeBox = finder.castView(finder.findRequiredView(source, R.id.cbQuickReplyTheme, "field 'cbQuickReplyTheme'"), R.id.cbQuickReplyTheme, "field 'cbQuickReplyTheme'");
    // The three spinners are later filled by the activity with adapters. Their row positions must
    // line up with the activity's badge, theme and icon-pack lists.
    target.badgePositionSpinner = finder.castView(finder.findRequiredView(source, R.id.spnBadge, "field 'spnBadge'"), R.id.spnBadge, "field 'spnBadge'");
    target.themeSpinner = finder.castView(finder.findRequiredView(source, R.id.spnMask, "field 'spnMask'"), R.id.spnMask, "field 'spnMask'");
    target.iconPackSpinner = finder.castView(finder.findRequiredView(source, R.id.spnIcons, "field 'spnIcons'"), R.id.spnIcons, "field 'spnIcons'");
    // The description text, such as 'seek', differs from the field name. The lookup does not use
    // it; only the id decides which view is bound.
    target.iconSizeSeekBar = finder.castView(finder.findRequiredView(source, R.id.sbIcon, "field 'seek'"), R.id.sbIcon, "field 'seek'");
    target.iconSizeLabel = finder.castView(finder.findRequiredView(source, R.id.tvIconLabel, "field 'seekLabel'"), R.id.tvIconLabel, "field 'seekLabel'");
    // This ImageView gets new LinearLayout params whenever the icon size changes, so its parent in
    // the layout is expected to accept LinearLayout params.
    target.chatHeadPreview = finder.castView(finder.findRequiredView(source, R.id.imgSampleChatHead, "field 'imgChatHead'"), R.id.imgSampleChatHead, "field 'imgChatHead'");
    target.iconGapSeekBar = finder.castView(finder.findRequiredView(source, R.id.sbIconGap, "field 'seekIconGap'"), R.id.sbIconGap, "field 'seekIconGap'");
    target.iconGapLabel = finder.castView(finder.findRequiredView(source, R.id.tvIconGap, "field 'seekIconGapLabel'"), R.id.tvIconGap, "field 'seekIconGapLabel'");
    target.fontSizeSeekBar = finder.castView(finder.findRequiredView(source, R.id.sbFontSize, "field 'seekFont'"), R.id.sbFontSize, "field 'seekFont'");
    target.fontSizeLabel = finder.castView(finder.findRequiredView(source, R.id.tvFontSizeLabel, "field 'seekFontLabel'"), R.id.tvFontSizeLabel, "field 'seekFontLabel'");
    target.maxLinesSeekBar = finder.castView(finder.findRequiredView(source, R.id.sbMaxLines, "field 'seekLines'"), R.id.sbMaxLines, "field 'seekLines'");
    target.maxLinesLabel = finder.castView(finder.findRequiredView(source, R.id.tvMaxLinesLabel, "field 'seekLinesLabel'"), R.id.tvMaxLinesLabel, "field 'seekLinesLabel'");
    target.maxWidthSeekBar = finder.castView(finder.findRequiredView(source, R.id.sbMaxWidth, "field 'seekWidth'"), R.id.sbMaxWidth, "field 'seekWidth'");
    target.maxWidthLabel = finder.castView(finder.findRequiredView(source, R.id.tvMaxWidthLabel, "field 'seekWidthLabel'"), R.id.tvMaxWidthLabel, "field 'seekWidthLabel'");
    // The fade timeout bar is enabled or greyed by both the fade and dock check boxes in the
    // activity, so it is bound on its own, not as part of either group.
    target.fadeTimeoutSeekBar = finder.castView(finder.findRequiredView(source, R.id.sbFadeTimeout, "field 'seekFadeTimeout'"), R.id.sbFadeTimeout, "field 'seekFadeTimeout'");
    target.fadeTimeoutLabel = finder.castView(finder.findRequiredView(source, R.id.tvFadeTimeoutLabel, "field 'seekFadeTimeoutLabel'"), R.id.tvFadeTimeoutLabel, "field 'seekFadeTimeoutLabel'");
    target.fadeAlphaSeekBar = finder.castView(finder.findRequiredView(source, R.id.sbFadeAlpha, "field 'seekFadeAlpha'"), R.id.sbFadeAlpha, "field 'seekFadeAlpha'");
    target.fadeAlphaLabel = finder.castView(finder.findRequiredView(source, R.id.tvFadeAlphaLabel, "field 'seekFadeAlphaLabel'"), R.id.tvFadeAlphaLabel, "field 'seekFadeAlphaLabel'");
    target.dockShowingSeekBar = finder.castView(finder.findRequiredView(source, R.id.sbDockShowing, "field 'seekDockShowing'"), R.id.sbDockShowing, "field 'seekDockShowing'");
    target.dockShowingLabel = finder.castView(finder.findRequiredView(source, R.id.tvDockShowingLabel, "field 'seekDockShowingLabel'"), R.id.tvDockShowingLabel, "field 'seekDockShowingLabel'");
    target.tickerTimeoutSeekBar = finder.castView(finder.findRequiredView(source, R.id.sbTickerTimeout, "field 'seekTickerTimeout'"), R.id.sbTickerTimeout, "field 'seekTickerTimeout'");
    target.tickerTimeoutLabel = finder.castView(finder.findRequiredView(source, R.id.tvTickerTimeoutLabel, "field 'seekTickerTimeoutLabel'"), R.id.tvTickerTimeoutLabel, "field 'seekTickerTimeoutLabel'");
    target.tickerFontSizeSeekBar = finder.castView(finder.findRequiredView(source, R.id.sbTickerFontSize, "field 'seekTickerFontSize'"), R.id.sbTickerFontSize, "field 'seekTickerFontSize'");
    target.tickerFontSizeLabel = finder.castView(finder.findRequiredView(source, R.id.tvTickerFontSizeLabel, "field 'seekTickerFontSizeLabel'"), R.id.tvTickerFontSizeLabel, "field 'seekTickerFontSizeLabel'");
    target.tickerMaxLinesSeekBar = finder.castView(finder.findRequiredView(source, R.id.sbTickerMaxLines, "field 'seekTickerMaxLines'"), R.id.sbTickerMaxLines, "field 'seekTickerMaxLines'");
    // The last pair bound is the ticker max-lines bar and label. Any view added to the layout and
    // the activity needs a matching line here and in reset.
    target.tickerMaxLinesLabel = finder.castView(finder.findRequiredView(source, R.id.tvTickerMaxLinesLabel, "field 'seekTickerMaxLinesLabel'"), R.id.tvTickerMaxLinesLabel, "field 'seekTickerMaxLinesLabel'");
  }

  /**
   * Clears every one of the 35 fields that inject assigns, so the activity stops holding its
   * views. After this, any activity method that touches these fields would throw a
   * NullPointerException until inject runs again.
   */
  @Override public void reset(CustomizeActivity target) {
    target.updateDividerBox = null;
    target.tickerOverStatusBarBox = null;
    target.fadeAnimationBox = null;
    target.dockAnimationBox = null;
    target.badgeBox = null;
    target.totalChatheadCountBox = null;
    target.stackOrientationBox = null;
    target.quickReplyDetailBox = null;
    target.quickReplyThemeBox = null;
    target.badgePositionSpinner = null;
    target.themeSpinner = null;
    target.iconPackSpinner = null;
    target.iconSizeSeekBar = null;
    target.iconSizeLabel = null;
    target.chatHeadPreview = null;
    target.iconGapSeekBar = null;
    target.iconGapLabel = null;
    target.fontSizeSeekBar = null;
    target.fontSizeLabel = null;
    target.maxLinesSeekBar = null;
    target.maxLinesLabel = null;
    target.maxWidthSeekBar = null;
    target.maxWidthLabel = null;
    target.fadeTimeoutSeekBar = null;
    target.fadeTimeoutLabel = null;
    target.fadeAlphaSeekBar = null;
    target.fadeAlphaLabel = null;
    target.dockShowingSeekBar = null;
    target.dockShowingLabel = null;
    target.tickerTimeoutSeekBar = null;
    target.tickerTimeoutLabel = null;
    target.tickerFontSizeSeekBar = null;
    target.tickerFontSizeLabel = null;
    target.tickerMaxLinesSeekBar = null;
    target.tickerMaxLinesLabel = null;
  }
}
