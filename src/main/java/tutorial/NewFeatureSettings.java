/*
 * Dims everything outside a clear horizontal band by painting two rectangles in onDraw, and passes
 * a tap anywhere on the layout to the finish listener. setTopHeight and setBottomHeight each store
 * one edge value and redraw. The second value is the band's height, not a distance measured from
 * the bottom.
 */
package tutorial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Overlay over the settings screen that dims everything but one band: topHeight pixels from the
 * top are dimmed, the next bottomHeight pixels stay clear, and the rest is dimmed again. A tap
 * anywhere finishes it.
 */
public class NewFeatureSettings extends RelativeLayout {

    private final Paint dimPaint = new Paint();
    private int topHeight;
    private int bottomHeight;
    private View.OnClickListener onFinishListener;

    public NewFeatureSettings(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(0xCC000000);
        // A layout skips onDraw by default, so without this call the dimming would never be
        // painted.
        setWillNotDraw(false);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after construction still takes
                // effect; with none set, a tap does nothing.
                if (onFinishListener != null) {
                    onFinishListener.onClick(v);
                }
            }
        });
    }

    public void setOnFinishListener(View.OnClickListener listener) {
        onFinishListener = listener;
    }

    public void setTopHeight(int height) {
        topHeight = height;
        invalidate();
    }

    public void setBottomHeight(int height) {
        bottomHeight = height;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), topHeight, dimPaint);
        // This rectangle starts below the band: with topHeight 200 and bottomHeight 100, the clear
        // band covers y 200 to 300 and dimming resumes at 300.
        canvas.drawRect(0, topHeight + bottomHeight, getWidth(), getHeight(), dimPaint);
    }
}
