/*
 * A ScrollView that reports every touch as unhandled, so it never scrolls by finger and touches go
 * on to the enclosing views.
 */
package robj.floating.notifications.ticker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class TickerText extends ScrollView {

	public TickerText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TickerText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TickerText(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
