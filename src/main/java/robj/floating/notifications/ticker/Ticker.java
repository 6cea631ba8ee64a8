/*
 * Shows queued notification items one at a time in a sliding ticker, each with a text and a logo
 * that animate in from the top. onFinishInflate calls setup, which looks up the child views and
 * attaches the swipe handling, so no other method may be called before inflation finishes. enqueue
 * adds items to queue and starts showing if the ticker is hidden. showNext pops the head of queue
 * and schedules scrollRunnable, which scrolls long text and then calls showNext again. When queue
 * runs empty, dismiss animates the ticker out, hides it and resets the switchers.
 */
package robj.floating.notifications.ticker;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.util.ArrayList;

import robj.floating.notifications.R;
import robj.floating.notifications.handlers.NotificationHandler;
import robj.floating.notifications.preferences.Prefs;
import robj.floating.notifications.views.Chathead;

public class Ticker extends LinearLayout {

	boolean persistent;
	LinearLayout toastLayout;
	TextSwitcher textSwitcher;
	TextView textView1;
	TextView textView2;
	ImageSwitcher logoSwitcher;
	/**
	 * Raw list of Chathead items waiting to be shown; index 0 is always the next one and is
	 * removed as soon as it is displayed.
	 */
	ArrayList queue = new ArrayList();
	OnClickListener clickListener;
	/**
	 * Passed through showNext unchanged and replayed by the up and down swipes.
	 */
	Intent intent = new Intent();
	Runnable scrollRunnable;
	ScrollView scrollView;

	public Ticker(final Context context) {
		super(context);
		init();
	}

	public Ticker(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public Ticker(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {

	}

	/**
	 * Runs from onFinishInflate because findViewById finds the child views only after inflation.
	 * Two text views and two image views are added so each switcher can animate between them.
	 * setMeasureAllChildren(false) sizes the text switcher by its visible child only.
	 */
	private void setup(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		toastLayout = (LinearLayout) findViewById(R.id.innerToast);
		scrollView = (ScrollView) findViewById(R.id.scrollToast);
		textView1 = (TextView) inflater.inflate(R.layout.ticker_text, null);
		textView2 = (TextView) inflater.inflate(R.layout.ticker_text, null);
		textSwitcher = (TextSwitcher) findViewById(R.id.tvToast);
		textSwitcher.setInAnimation(context, R.anim.slide_down_from_top);
		textSwitcher.setOutAnimation(context, R.anim.slide_down_bottom);
		textSwitcher.addView(textView1);
		textSwitcher.addView(textView2);
		textSwitcher.setMeasureAllChildren(false);
		logoSwitcher = (ImageSwitcher) findViewById(R.id.ivLogo);
		logoSwitcher.addView(inflater.inflate(R.layout.ticker_image, null));
		logoSwitcher.addView(inflater.inflate(R.layout.ticker_image, null));
		logoSwitcher.setInAnimation(context, R.anim.slide_down_from_top);
		logoSwitcher.setOutAnimation(context, R.anim.slide_down_bottom);
		// Right and left swipes dismiss toward that side, up and down skip to the next item, and a
		// tap runs the listener that showNext installed for the current item.
		setOnTouchListener(new OnSwipeTouchListener() {

			@Override
			public void onSwipeRight() {
				dismiss(true, false);
			}

			@Override
			public void onSwipeLeft() {
				dismiss(false, true);
			}

			@Override
			public void onSwipeUp() {
				showNext(getContext(), persistent, intent);
			}

			@Override
			public void onSwipeDown() {
				showNext(getContext(), persistent, intent);
			}

			@Override
			public void onTap() {
				if (clickListener != null) {
					clickListener.onClick(null);
				}
			}
		});
	}

	/**
	 * Height is (line height + 8dp) times max lines; e.g. a 40px line, 8dp = 16px at density 2 and
	 * 3 lines give 168px.
	 */
	public void updateLayout() {
		textView1.setTextSize(Prefs.getInstance().getTickerFontSize());
		textView2.setTextSize(Prefs.getInstance().getTickerFontSize());
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) toastLayout.getLayoutParams();
		float height = (textView1.getLineHeight() + (TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 8, getContext().getResources().getDisplayMetrics())))
				* Prefs.getInstance().getTickerMaxLines();
		params.height = (int) height;
		toastLayout.setLayoutParams(params);
		// the logo scales with the text area, capped at 45dp
		final float tickerHeight = (float) (height * 0.6428);
		final int maxTrayHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45,
				getContext().getResources().getDisplayMetrics());
		float trayHeight = Math.min(tickerHeight, maxTrayHeight);
		LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) logoSwitcher
				.getLayoutParams();
		lparams.height = (int) (trayHeight);
		lparams.width = (int) (trayHeight);
		logoSwitcher.setLayoutParams(lparams);
	}

	final void showNext(final Context context, boolean persistent, Intent intent) {
		// Cancels any pending scroll first, so the timer of the previous item cannot advance past
		// the one shown here.
		try {
			removeCallbacks(scrollRunnable);
		} catch (Exception e) {
		}
		this.persistent = persistent;
		this.intent = intent;
		if (queue.size() > 0) {
			logoSwitcher.setImageURI(((Chathead) queue.get(0)).getIconUri());
			textSwitcher.setText(((Chathead) queue.get(0)).getText());
			scrollView.scrollTo(0, 0);
			final Chathead chathead = (Chathead) queue.get(0);
			// The listener keeps the shown chathead: a tap fires its intent, hands it to
			// NotificationHandler, then moves on to the next item.
			clickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						chathead.sendIntent();
					} catch (Exception e) {
						Log.e("Service", "No pending intent..");
					}
					NotificationHandler.getInstance().addChathead(chathead);
					showNext(getContext(), persistent, intent);
				}
			};
			// Removed only after its icon, text and listener are set up; the head has been read
			// three times above.
			queue.remove(0);
			scheduleScroll(context, persistent);
		} else {
			// Nothing left to show, so the ticker slides up and hides.
			dismiss(false, false);
		}
	}

	/**
	 * Each run waits one ticker timeout and reschedules itself until the text is scrolled to the
	 * end, then hands over to showNext. Example: 40px lines at scroll 0 move to 120px if the text
	 * is taller than that, otherwise to the end.
	 */
	public void scheduleScroll(final Context context, final boolean persistent) {
		scrollRunnable = new Runnable() {

			@Override
			public void run() {
				// fully scrolled: move on to the next item, otherwise scroll by three lines
				if (textSwitcher.getBottom()
						- (scrollView.getHeight() + scrollView.getScrollY()) == 0) {
					showNext(context, persistent, intent);
				} else {
					final int textboxBottom = textSwitcher.getHeight();
					final int newScroll = scrollView.getScrollY() + (textView1.getLineHeight() * 3);
					// Past the text height, scroll to the end instead; smoothScrollTo stops at the
					// largest possible scroll.
					if (newScroll < textboxBottom) {
						scrollView.smoothScrollTo(0, newScroll);
						scheduleScroll(context, persistent);
					} else {
						scrollView.smoothScrollTo(0, scrollView.getBottom());
						scheduleScroll(context, persistent);
					}
				}
			}
		};
		postDelayed(scrollRunnable, Prefs.getInstance().getTickerTimeout());

	}

	public void enqueue(Chathead chathead, Context context, boolean autoExpand, boolean override) {
		// While a persistent item is showing, new items are dropped unless override is set.
		if (!persistent || override) {
			queue.add(chathead);
			// If the ticker is already visible, the item just waits in queue until the current one
			// finishes.
			if (getVisibility() == View.GONE) {
				showNext(context, persistent, intent);
				Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
				anim.setFillAfter(true);
				toastLayout.startAnimation(anim);
				setVisibility(View.VISIBLE);
			}
		}
	}

	public void dismiss(boolean right, boolean left) {
		try {
			removeCallbacks(scrollRunnable);
		} catch (Exception e) {
		}
		queue.clear();
		// right picks slide_out_right (even when left is also true), left alone picks
		// slide_out_left, and neither picks slide_up.
		Animation anim = AnimationUtils.loadAnimation(getContext(),
				(right || left) ? (right ? R.anim.slide_out_right : R.anim.slide_out_left)
						: R.anim.slide_up);
		anim.setFillAfter(true);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			// Hides the ticker and resets both switchers and the scroll only after the animation
			// ends, so the next enqueue starts from a blank state.
			@Override
			public void onAnimationEnd(Animation arg0) {
				setVisibility(View.GONE);
				textSwitcher.reset();
				logoSwitcher.reset();
				scrollView.scrollTo(0, 0);
			}
		});
		toastLayout.startAnimation(anim);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		setup(getContext());
	}

	public void setTextColor(int color) {
		textView1.setTextColor(color);
		textView2.setTextColor(color);
	}

	public void setTickerBackground(Drawable background) {
		toastLayout.setBackgroundDrawable(background);
	}

	/**
	 * Replaces the layout params with full display width and WRAP_CONTENT height, so calling it
	 * after updateLayout drops the height that method set.
	 */
	public void setTickerWidth(WindowManager windowManager) {
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		toastLayout.setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT));
	}
}
