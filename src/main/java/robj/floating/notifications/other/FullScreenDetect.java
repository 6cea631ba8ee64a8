/*
 * Layout container that reports, after each layout pass, whether its window's visible frame starts
 * at the top edge of the screen, which is taken as full-screen mode.
 */
package robj.floating.notifications.other;

import android.content.Context;
import android.graphics.Rect;
import android.widget.LinearLayout;

public class FullScreenDetect extends LinearLayout {

  private OnFullScreenListener listener;
  private String tag = "FullScreenDetect";

  public FullScreenDetect(Context context) {
    super(context);
  }

  private void notifyFullScreenState() {
    if (listener != null) {
      Rect rect = new Rect();
      getWindowVisibleDisplayFrame(rect);
      // A visible status bar moves the frame's top below the screen edge, so only a top of 0
      // counts as full screen.
      boolean isFullScreen = (rect.top == 0);
      listener.onFullScreenChanged(isFullScreen);
    }
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    // The listener is called on every layout, even when the state has not changed.
    notifyFullScreenState();
  }

  public void setOnFullScreenListener(OnFullScreenListener listener) {
    this.listener = listener;
  }

  public interface OnFullScreenListener {
    void onFullScreenChanged(boolean fullScreen);
  }
}
