/*
 * Runs when an animation on the edit screen ends: it gives the slide-out animation a 500 ms start
 * offset and, while the tools are hidden, starts the slide-in animation on the one-to-one and
 * rotate bars, leaving the first visible and the second gone.
 */
package com.braberel.beautycamera;

import android.view.View;
import android.view.animation.Animation;

class EditPhotoAnimationListener implements Animation.AnimationListener {

    final EditPhotoActivity activity;

    EditPhotoAnimationListener(EditPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {

        // 滑出动画
        activity.slideOutAnimation.setStartOffset(500);
        if (!activity.toolsVisible) {
            activity.editOneToOneBar.startAnimation(activity.slideInAnimation);
            activity.editOneToOneBar.setVisibility(View.VISIBLE);
            activity.editRotateBar.startAnimation(activity.slideInAnimation);
            activity.editRotateBar.setVisibility(View.GONE);
        }
    }
}
