/*
 * Plays a scripted peek tutorial. After a 2 s wait the pointer shrinks as if pressing, two more
 * sample chatheads appear, the pointer slides toward the third and then scales back, the extra
 * chatheads are hidden, and notifyFinished() is called 2 s later. Each stage starts the next from
 * its animator set's end listener, guarded by the finished flag that hide() sets before
 * cancelling. hide() also removes the delayed start posted by show(), so a hide within the first 2
 * s keeps the chain from starting at all.
 */
package ui.tutorial;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Random;

import robj.floating.notifications.App;
import robj.floating.notifications.R;
import robj.floating.notifications.preferences.Prefs;
import robj.floating.notifications.utils.AppUtils;
import robj.floating.notifications.utils.ChatheadUtils;

public class PeekController extends BaseTutorialController {

    ImageView chathead1;
    View chatheadContainer;
    View pointerView;
    TextView textView;
    ImageView chathead2;
    ImageView chathead3;

    /**
     * pulseSet holds first the shrink set and later the scale-back set, so hide() cancels
     * whichever one was started most recently.
     */
    private AnimatorSet moveSet, pulseSet;

    // Set by hide(); stops the remaining steps of the animation chain
    boolean finished;

    // The delayed start that show() posts and hide() removes
    private Runnable pendingPulse;

    public PeekController(Context context, View root, ChatheadOverlayAdapter.OnAnimationFinishedListener listener) {
        super(context, root, listener);

        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Lists the activities that appear in the launcher; the sample icons are loaded from their
        // packages.
        List<ResolveInfo> pkgAppsList = App.getInstance().getPackageManager().queryIntentActivities(mainIntent, PackageManager.GET_META_DATA);

        // Each pick is independent, so two chatheads can show the same app's icon. nextInt also
        // needs the list to be non-empty.
        Random random = new Random();

        // Show icons of randomly picked launcher apps as sample chatheads
        chathead1.setImageBitmap(ChatheadUtils.maskIcon(AppUtils.loadPackageIcon(pkgAppsList.get(random.nextInt(pkgAppsList.size())).activityInfo.packageName, Prefs.getInstance().getIconSize())));
        chathead2.setImageBitmap(ChatheadUtils.maskIcon(AppUtils.loadPackageIcon(pkgAppsList.get(random.nextInt(pkgAppsList.size())).activityInfo.packageName, Prefs.getInstance().getIconSize())));
        chathead3.setImageBitmap(ChatheadUtils.maskIcon(AppUtils.loadPackageIcon(pkgAppsList.get(random.nextInt(pkgAppsList.size())).activityInfo.packageName, Prefs.getInstance().getIconSize())));
    }

    /**
     * Shrinks the pointer to 0.9 in X and Y over 250 ms and leaves it there until
     * startScaleBack(). The first caption is set when the set starts.
     */
    final void startPulse() {
        ObjectAnimator sX = ObjectAnimator.ofFloat(pointerView, "scaleX", 0.9f);
        ObjectAnimator sY = ObjectAnimator.ofFloat(pointerView, "scaleY", 0.9f);
        sX.setDuration(250);
        sY.setDuration(250);

        pulseSet = new AnimatorSet();
        pulseSet.play(sX).with(sY);
        pulseSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                textView.setText(R.string.tutorial_text_peek_1);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // cancel() also ends the set, so without this check hide() would still start the
                // next stage.
                if (!finished) {
                    showChatheads();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        pulseSet.start();
    }

    /**
     * Reveals the second and third chatheads. After 2 s it moves the pointer, over 1 s, to a
     * translationX equal to chathead3's x position as read once here.
     */
    final void showChatheads() {
        chathead2.setVisibility(View.VISIBLE);
        chathead3.setVisibility(View.VISIBLE);

        ObjectAnimator animX = ObjectAnimator.ofFloat(pointerView, "translationX", chathead3.getX()).setDuration(1000);

        moveSet = new AnimatorSet();
        moveSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!finished) {
                    textView.setText(R.string.tutorial_text_peek_2);
                    startScaleBack();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        moveSet.play(animX);
        moveSet.setStartDelay(2 * 1000);
        moveSet.start();
    }

    /**
     * Returns the pointer to full scale over 250 ms after a 2 s delay. It reuses pulseSet so that
     * hide() can cancel it.
     */
    final void startScaleBack() {
        ObjectAnimator sXBack = ObjectAnimator.ofFloat(pointerView, "scaleX", 1f);
        ObjectAnimator sYBack = ObjectAnimator.ofFloat(pointerView, "scaleY", 1f);
        sXBack.setDuration(250);
        sYBack.setDuration(250);

        pulseSet = new AnimatorSet();
        pulseSet.play(sXBack).with(sYBack);
        pulseSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            // This listener has no finished check, so a cancel from hide() still sets the last
            // caption and hides the two extra chatheads. Only the delayed notifyFinished() is
            // guarded.
            @Override
            public void onAnimationEnd(Animator animation) {
                textView.setText(R.string.tutorial_text_peek_3);
                textView.append("\uD83D\uDC4D");
                chathead2.setVisibility(View.GONE);
                chathead3.setVisibility(View.GONE);
                textView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!finished) {
                            notifyFinished();
                        }
                    }
                }, 2000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        pulseSet.setStartDelay(2 * 1000);
        pulseSet.start();
    }

    @Override
    public void show() {
        // Cancels sets and the start left from a previous run before scheduling a new one.
        hide();
        finished = false;
        // Keeping the Runnable lets hide() remove it if it has not run yet.
        textView.postDelayed(pendingPulse = new Runnable() {
            @Override
            public void run() {
                startPulse();
            }
        }, 2000);
    }

    @Override
    public void hide() {
        finished = true;
        textView.removeCallbacks(pendingPulse);
        if (pulseSet != null) {
            pulseSet.cancel();
        }
        if (moveSet != null) {
            moveSet.cancel();
        }
    }
}
