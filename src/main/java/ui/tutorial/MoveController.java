/*
 * Plays a scripted move tutorial on a sample chathead as a chain of animator sets: a pointer
 * pulse, then a vibration with a flashing overlay, then a slide of the chathead container, each
 * stage changing the caption. Each stage starts the next from its end listener, and all of them
 * read the shared finished flag, which hide() sets before cancelling the stored sets. show() calls
 * hide() first, resets the view properties a run changes and starts the pulse. notifyFinished() is
 * called 2 s after the slide ends.
 */
package ui.tutorial;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Vibrator;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import robj.floating.notifications.App;
import robj.floating.notifications.R;
import robj.floating.notifications.utils.ChatheadUtils;

public class MoveController extends BaseTutorialController {

    /**
     * These are used in the constructor right after super(), so they must be bound by the time
     * super() returns.
     */
    ImageView chatheadImage;
    View chatheadContainer;
    View vibrateView;
    View pointerView;
    TextView textView;

    /**
     * Kept so hide() can cancel whichever stage is running; each is null until its stage first
     * starts and is replaced on every run.
     */
    private AnimatorSet moveSet, pulseSet, vibrateSet;

    // Set by hide(); stops the remaining steps of the animation chain
    boolean finished;

    public MoveController(Context context, View root, ChatheadOverlayAdapter.OnAnimationFinishedListener listener) {
        super(context, root, listener);
        // The masked launcher icon serves as the sample chathead's picture.
        chatheadImage.setImageBitmap(ChatheadUtils.maskIcon(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_launcher)));
    }

    /**
     * Pulses the pointer to 0.9 scale, back to 1 and to 0.9 again, at 250 ms per step with X and Y
     * together. With the 3 s start delay the pulse runs from 3000 to 3750 ms after the call, and
     * the caption switches at 2000 ms.
     */
    private void startPulse() {
        ObjectAnimator sX = ObjectAnimator.ofFloat(pointerView, "scaleX", 0.9f);
        ObjectAnimator sY = ObjectAnimator.ofFloat(pointerView, "scaleY", 0.9f);
        sX.setDuration(250);
        sY.setDuration(250);

        ObjectAnimator sXBack = ObjectAnimator.ofFloat(pointerView, "scaleX", 1f);
        ObjectAnimator sYBack = ObjectAnimator.ofFloat(pointerView, "scaleY", 1f);
        sXBack.setDuration(250);
        sYBack.setDuration(250);

        ObjectAnimator sX2 = ObjectAnimator.ofFloat(pointerView, "scaleX", 0.9f);
        ObjectAnimator sY2 = ObjectAnimator.ofFloat(pointerView, "scaleY", 0.9f);
        sX2.setDuration(250);
        sY2.setDuration(250);

        pulseSet = new AnimatorSet();
        pulseSet.play(sX).with(sY);
        // after() chains each step on the previous one, so the three steps run in sequence instead
        // of all at once.
        pulseSet.play(sXBack).with(sYBack).after(sX);
        pulseSet.play(sX2).with(sY2).after(sXBack);
        pulseSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Android also calls onAnimationEnd when a set is cancelled, so this check is what
                // stops the chain after hide().
                if (!finished) {
                    startVibrate();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        textView.postDelayed(new Runnable() {
            @Override
            public void run() {
                textView.setText(R.string.tutorial_text_move_2);
            }
        }, 2000);
        pulseSet.setStartDelay(3 * 1000);
        pulseSet.start();
    }

    /**
     * Vibrates for 200 ms and flashes the vibrate overlay four times. The eight 75 ms alpha steps
     * run one after another, 600 ms in all, and end at alpha 0.
     */
    final void startVibrate() {
        ((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);

        ObjectAnimator fadeIn1 = ObjectAnimator.ofFloat(vibrateView, "alpha", 1f).setDuration(75);
        ObjectAnimator fadeOut1 = ObjectAnimator.ofFloat(vibrateView, "alpha", 0f).setDuration(75);
        ObjectAnimator fadeIn2 = ObjectAnimator.ofFloat(vibrateView, "alpha", 1f).setDuration(75);
        ObjectAnimator fadeOut2 = ObjectAnimator.ofFloat(vibrateView, "alpha", 0f).setDuration(75);
        ObjectAnimator fadeIn3 = ObjectAnimator.ofFloat(vibrateView, "alpha", 1f).setDuration(75);
        ObjectAnimator fadeOut3 = ObjectAnimator.ofFloat(vibrateView, "alpha", 0f).setDuration(75);
        ObjectAnimator fadeIn4 = ObjectAnimator.ofFloat(vibrateView, "alpha", 1f).setDuration(75);
        ObjectAnimator fadeOut4 = ObjectAnimator.ofFloat(vibrateView, "alpha", 0f).setDuration(75);

        textView.setText(R.string.tutorial_text_move_3);

        vibrateSet = new AnimatorSet();
        vibrateSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!finished) {
                    startMove();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        vibrateSet.play(fadeIn1);
        vibrateSet.play(fadeOut1).after(fadeIn1);
        vibrateSet.play(fadeIn2).after(fadeOut1);
        vibrateSet.play(fadeOut2).after(fadeIn2);
        vibrateSet.play(fadeIn3).after(fadeOut2);
        vibrateSet.play(fadeOut3).after(fadeIn3);
        vibrateSet.play(fadeIn4).after(fadeOut3);
        vibrateSet.play(fadeOut4).after(fadeIn4);
        vibrateSet.start();
    }

    /**
     * Slides the container to a translation of a fifth of the display width and a quarter of its
     * height, over 1 s after a 1 s delay. On a 1080 by 1920 display, size.x / 5 is 216 and size.y
     * / 4 is 480, computed as int and widened to float.
     */
    final void startMove() {
        WindowManager wm = (WindowManager) App.getInstance().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        ObjectAnimator animX = ObjectAnimator.ofFloat(chatheadContainer, "translationX", size.x / 5).setDuration(1000);
        ObjectAnimator animY = ObjectAnimator.ofFloat(chatheadContainer, "translationY", size.y / 4).setDuration(1000);

        moveSet = new AnimatorSet();
        moveSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // This runs after the 1 s start delay, when the slide begins.
                textView.setText(R.string.tutorial_text_move_4);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!finished) {
                    textView.setText(R.string.tutorial_text_move_5);
                    textView.append("\uD83D\uDC4D");
                    textView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // hide() in the 2 s wait stops the completion too.
                            if (!finished) {
                                notifyFinished();
                            }
                        }
                    }, 2000);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        moveSet.play(animX).with(animY);
        moveSet.setStartDelay(1000);
        moveSet.start();
    }

    @Override
    public void show() {
        // Cancels any run still in progress, so a repeated show() leaves no old sets driving the
        // same views.
        hide();
        finished = false;
        textView.setText(R.string.tutorial_text_move_1);
        pointerView.setScaleX(1f);
        pointerView.setScaleY(1f);
        vibrateView.setAlpha(0f);
        chatheadContainer.setTranslationX(0f);
        chatheadContainer.setTranslationY(0f);
        startPulse();
    }

    @Override
    public void hide() {
        // The flag must be set before cancel(), because cancelling fires each set's
        // onAnimationEnd, and the flag keeps those listeners from starting the next stage.
        finished = true;
        if (pulseSet != null) {
            pulseSet.cancel();
        }
        if (vibrateSet != null) {
            vibrateSet.cancel();
        }
        if (moveSet != null) {
            moveSet.cancel();
        }
    }
}
