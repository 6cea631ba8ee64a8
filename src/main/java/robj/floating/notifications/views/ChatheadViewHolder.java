/*
 * Holds one chathead item view and binds its ChatheadImageView with the chathead's icon, counts
 * and display mode. The constructor injects the image field and then builds the bounce and wiggle
 * animators once for reuse; animateSlide builds a fresh animator on each call. All three
 * animations act on the whole item view, not just the image.
 */
package robj.floating.notifications.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;

import robj.floating.notifications.R;
import robj.floating.notifications.utils.AppUtils;

public class ChatheadViewHolder extends RecyclerView.ViewHolder {

    @InjectView(R.id.ch_image) ChatheadImageView image;
    /**
     * Set true the first time the holder is bound at a position above 0, and never cleared here.
     */
    public boolean animated = false;
    private AnimatorSet bounceAnimator;
    private AnimatorSet wiggleAnimator;

    public ChatheadViewHolder(View itemView){
        super(itemView);
        ButterKnife.inject(this, itemView);
        initAnimations();
    }
    private void initAnimations() {
        // create bounce animation:
        View v = itemView;
        ObjectAnimator growX = ObjectAnimator.ofFloat(v, "scaleX", 0, 1.2f);
        ObjectAnimator growY = ObjectAnimator.ofFloat(v, "scaleY", 0, 1.2f);

        bounceAnimator = new AnimatorSet();
        bounceAnimator.setDuration(100);
        bounceAnimator.play(growX).with(growY);

        ObjectAnimator shrinkX = ObjectAnimator.ofFloat(v, "scaleX", 1.2f, 1);
        ObjectAnimator shrinkY = ObjectAnimator.ofFloat(v, "scaleY", 1.2f, 1);

        AnimatorSet shrink = new AnimatorSet();
        shrink.setDuration(100);
        shrink.play(shrinkX).with(shrinkY);
        bounceAnimator.play(shrink).after(growX);

        // create wiggle animation
        Animator rotateAnimator = ObjectAnimator.ofFloat(v, "rotation", 0, -5, 5, 0).setDuration(150);
        ((ValueAnimator) rotateAnimator).setRepeatMode(ValueAnimator.REVERSE);
        ((ValueAnimator) rotateAnimator).setRepeatCount(2);

        Animator xAnimator = ObjectAnimator.ofFloat(v, "scaleX", 1, 0.9f, 1).setDuration(150);
        ((ValueAnimator) xAnimator).setRepeatMode(ValueAnimator.REVERSE);
        ((ValueAnimator) xAnimator).setRepeatCount(2);

        Animator yAnimator = ObjectAnimator.ofFloat(v, "scaleY", 1, 0.9f, 1).setDuration(150);
        ((ValueAnimator) yAnimator).setRepeatMode(ValueAnimator.REVERSE);
        ((ValueAnimator) yAnimator).setRepeatCount(2);

        wiggleAnimator = new AnimatorSet();
        wiggleAnimator.playTogether(rotateAnimator, xAnimator, yAnimator);
    }

    public void playBounce() {
        // A running bounce is cancelled so start restarts it from the beginning.
        if (bounceAnimator != null && bounceAnimator.isRunning()) {
            bounceAnimator.cancel();
        }

        bounceAnimator.start();
    }

    public void animateSlide(int fromX, int fromY) {
        if(AppUtils.isLollipopOrLater()) {
            // On Lollipop and later the item is lowered to translationZ -1 while sliding.
            itemView.setTranslationZ(-1);
        }
        // Only one axis slides back to 0 over 100 ms; a non-zero fromX takes precedence over
        // fromY.
        if(fromX != 0) {
            ObjectAnimator.ofFloat(itemView, "translationX", fromX, 0).setDuration(100).start();
        } else if(fromY != 0) {
            ObjectAnimator.ofFloat(itemView, "translationY", fromY, 0).setDuration(100).start();
        }
    }

    public void bind(Chathead chathead, int position, int total, boolean reversed, boolean showArrow, int gravity) {
        // The reversed flag is passed as the image's total mode.
        image.setContent(chathead.getIconUri(), chathead.getMessageCount(), total, reversed, showArrow, gravity);
        image.clearAnimation();
        if(!animated && position > 0) {
            animated = true;
        }
    }

    public void playWiggle() {
        // Pivot set to the centre so the rotation and scale pulse stay centred.
        itemView.setPivotX(itemView.getWidth() / 2);
        itemView.setPivotY(itemView.getHeight() / 2);
        wiggleAnimator.start();
    }
}
