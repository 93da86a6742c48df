/*
 * Slides a view into place or down by its own height, making it visible when the slide-in starts
 * and GONE when the slide-out ends, so a hidden view takes no layout space.
 */
package com.norvelin.skysafari;

import android.animation.Animator;
import android.view.View;

public class AnimationUtils {
    public static void subMenuBottomAnim(final View view, final boolean isVisible, int duration) {
        // The slide starts from the current translation; a view that has not been laid out has
        // height 0, so it does not move at all.
        view.animate().translationY(isVisible ? 0 : view.getHeight()).setDuration(duration).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (isVisible) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isVisible) {
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) { }

            @Override
            public void onAnimationRepeat(Animator animation) { }
        });
    }
}
