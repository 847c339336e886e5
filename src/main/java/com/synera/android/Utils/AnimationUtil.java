/*
 * Builds view animations used across screens: alpha fades that end by hiding the view, an expand
 * and collapse pair that rotates an arrow while animating a panel's height, and a scale-and-wobble
 * emphasis. The fade methods attach their animation to the view and also return it. collapseView,
 * expandView and toggle share one static flag, so all panels in the process share a single
 * expanded state and toggle picks its branch from whichever call last set it. Panel heights are
 * animated by rewriting the panel's LayoutParams on each frame.
 */
package com.synera.android.Utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

import com.synera.android.sharedresources.Logger;

public class AnimationUtil {

    /**
     * Starts true, so the first toggle collapses; collapseView and expandView each set it before
     * animating.
     */
    private static boolean isExpanded = true;

    /**
     * Fade in animation with 500 ms and a start delay
     */
    public static Animation createFadeInAnimation(final View view)
    {
        // Made visible first, otherwise a view that is GONE or INVISIBLE would not show the fade.
        view.setVisibility(View.VISIBLE);
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(500);
        // The 300 ms offset delays the start, so the fade finishes 800 ms after the animation
        // begins.
        anim.setStartOffset(300);
        // setAnimation attaches the animation to the view; it is also returned so callers can
        // start or chain it.
        view.setAnimation(anim);

        return anim;
    }

    /**
     * Fading animation with 300 ms and set view gone at the end
     */
    public static Animation createFadeOutAnimation(final View view)
    {
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setDuration(300);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Setting GONE at the end removes the view from layout, so neighbouring views move
                // into its space once the fade finishes.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.setAnimation(anim);

        return anim;
    }

    /**
     * Fading animation with 300 ms and set view invisible at the end
     */
    public static Animation createFadeOutAnimationInVisible(final View view)
    {
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setDuration(300);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE keeps the view's layout space, unlike the GONE used by
                // createFadeOutAnimation.
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.setAnimation(anim);

        return anim;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean collapseView (View arrow, final View panel)
    {
        // Set before animating, so this method always returns false.
        isExpanded = false;

        // The arrow's layout params are cast to RelativeLayout.LayoutParams, so its parent must be
        // a RelativeLayout or this throws ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) arrow.getLayoutParams();
        // The pivot is the margin plus half the size: for a leftMargin of 10 and a width of 40,
        // pivotX is 30.
        int pivotX = params.leftMargin + (arrow.getWidth() / 2);
        int pivotY = params.topMargin + (arrow.getHeight() / 2);
        // Rotates from -180 to 0 degrees, and setFillAfter keeps the arrow at its final angle once
        // the animation ends.
        RotateAnimation arrowRotation = new RotateAnimation(-180f, 0 , pivotX, pivotY);
        arrowRotation.setInterpolator(new AccelerateDecelerateInterpolator());
        arrowRotation.setDuration(300);
        arrowRotation.setFillAfter(true);
        arrow.startAnimation(arrowRotation);

        final ViewGroup.LayoutParams layoutParams = panel.getLayoutParams();
        Logger.v("View Height Collapse", String.valueOf(panel.getHeight()));

        // The height runs from 264 to 0 pixels over 300 ms, whatever the panel's real height is.
        ValueAnimator animator = ValueAnimator.ofInt(264, 0);
        animator.setDuration(300);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The final height and GONE are applied at the end so the collapsed panel takes no
                // space.
                layoutParams.height = 0;
                panel.setLayoutParams(layoutParams);
                panel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the animated value into the same LayoutParams object and
                // reapplies it, which requests a new layout pass.
                layoutParams.height = (int) animation.getAnimatedValue();
                Logger.v("view height", String.valueOf(layoutParams.height));
                panel.setLayoutParams(layoutParams);
            }
        });
        animator.start();

        return isExpanded;
    }

    public static boolean expandView (View arrow, final View panel)
    {
        // Set before animating, so this method always returns true.
        isExpanded = true;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) arrow.getLayoutParams();
        int pivotX = params.leftMargin + (arrow.getWidth() / 2);
        int pivotY = params.topMargin + (arrow.getHeight() / 2);
        // Runs 0 to 180 degrees; 180 is the same angle as the -180 collapseView starts from, so
        // the two rotations line up.
        RotateAnimation arrowRotation = new RotateAnimation(0f, 180f , pivotX, pivotY);
        arrowRotation.setInterpolator(new AccelerateDecelerateInterpolator());
        arrowRotation.setDuration(300);
        arrowRotation.setFillAfter(true);
        arrow.startAnimation(arrowRotation);

        final ViewGroup.LayoutParams layoutParams = panel.getLayoutParams();
        Logger.v("View Height Expand", String.valueOf(panel.getHeight()));

        // Grows the height from 0 to a fixed 264 pixels over 300 ms.
        ValueAnimator animator = ValueAnimator.ofInt(0, 264);
        animator.setDuration(300);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The panel is made visible when the animator starts, since collapseView leaves it
                // GONE.
                panel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                layoutParams.height = 264;
                panel.setLayoutParams(layoutParams);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled expansion still snaps to the full 264 pixels, so the panel is not
                // left half open.
                layoutParams.height = 264;
                panel.setLayoutParams(layoutParams);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.height = (int) animation.getAnimatedValue();
                Logger.v("view height", String.valueOf(layoutParams.height));
                panel.setLayoutParams(layoutParams);
            }
        });
        animator.start();

        return isExpanded;
    }

    public static boolean toggle (View arrow, final View panel)
    {
        // Returns the new state: false after a collapse, true after an expansion.
        return isExpanded ? collapseView(arrow, panel) : expandView(arrow, panel);
    }

    @TargetApi(19)
    public static void createBoopAnimation (View target, long delay) {
        // Ten evenly spaced keyframes over 800 ms give nine steps of about 89 ms each: shrink to
        // 0.8, grow to 1.2 and hold, then settle back at 1.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, "scaleX", 1f, 0.8f, 0.8f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, "scaleY", 1f, 0.8f, 0.8f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1f);
        // Rotation wobbles between -4 and 4 degrees while the scale holds, and ends at 0.
        ObjectAnimator rot = ObjectAnimator.ofFloat(target, "rotation", 0.0f , -4.0f, -4.0f , 4.0f, -4.0f , 4.0f, -4.0f , 4.0f, -4.0f, 0.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        // The delay lets callers stagger several targets; setDuration on the set applies 800 ms to
        // each of the three child animators.
        animatorSet.setStartDelay(delay);
        animatorSet.setDuration(800);
        animatorSet.playTogether(scaleX, scaleY, rot);
        animatorSet.start();
    }

}
