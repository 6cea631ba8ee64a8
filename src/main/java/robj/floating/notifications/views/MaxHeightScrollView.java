/*
 * Caps a ScrollView's height at the height a given TextView needs for a number of lines, and
 * recolors its vertical scrollbar thumb. measureLinesHeight stores that height in maxHeight, and
 * onMeasure reads it on every pass. measureLinesHeight must therefore run before the view is
 * measured, or be followed by a new layout pass. setScrollBarTheme works on its own: it reaches
 * the scrollbar through reflection and swaps in a tinted drawable.
 */
package robj.floating.notifications.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import robj.floating.notifications.R;
import robj.floating.notifications.utils.DeviceUtils;

/**
 * ScrollView whose height is capped at the measured height of a given number
 * of text lines. The color of the scrollbar thumb can be set as well.
 */
public class MaxHeightScrollView extends ScrollView {

    /**
     * Stays 0 until measureLinesHeight runs, so onMeasure then limits the view to zero height.
     */
    private int maxHeight;

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Fills the TextView with lines - 1 newlines, which gives exactly `lines` lines, and measures
     * it at up to screen width with free height. For example, lines = 3 gives "\n\n". The view's
     * own text is put back afterwards; values of 1 or less leave the probe string empty.
     */
    public void measureLinesHeight(TextView textView, int lines) {
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(DeviceUtils.getScreenWidth(), View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        CharSequence savedText = textView.getText();
        StringBuilder text = new StringBuilder();
        for (int i = 1; i < lines; i++) {
            text.append("\n");
        }
        textView.setText(text);
        textView.measure(widthMeasureSpec, heightMeasureSpec);
        maxHeight = textView.getMeasuredHeight();
        textView.setText(savedText);
    }

    /**
     * Caps the measured height of the ScrollView at maxHeight.
     */
    @Override
    protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {
        // The parent's height spec is replaced, not combined. Content taller than maxHeight
        // scrolls inside the capped height.
        super.onMeasure(pWidthMeasureSpec, View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));
    }

    /**
     * colorStyle is a color int given to GradientDrawable.setColor. If any reflective step fails,
     * for example a null scroll cache or a missing field, the exception is printed and the thumb
     * stays as it was.
     */
    public void setScrollBarTheme(int colorStyle) {
        // first, get the mScrollCache field
        Field scrollCacheField = null;
        try {
            scrollCacheField = View.class.getDeclaredField("mScrollCache");
            scrollCacheField.setAccessible(true);
            // next, get the scrollCache value
            Object scrollCache = scrollCacheField.get(this);
            Field scrollBarField = scrollCache.getClass().getDeclaredField("scrollBar");
            scrollBarField.setAccessible(true);
            // next find the method setVerticalThumbDrawable and
            // call it with our scrollbar
            Object scrollBar = scrollBarField.get(scrollCache);
            Method method = scrollBar.getClass().getDeclaredMethod("setVerticalThumbDrawable", Drawable.class);
            method.setAccessible(true);

            // The cast requires R.drawable.scrollbar to inflate as a GradientDrawable; otherwise
            // the ClassCastException lands in the catch.
            GradientDrawable shape = (GradientDrawable) getResources().getDrawable(R.drawable.scrollbar);
            shape.setColor(colorStyle);
            method.invoke(scrollBar, shape);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
