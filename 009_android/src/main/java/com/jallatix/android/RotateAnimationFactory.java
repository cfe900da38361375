/*
 * Supplies one-second full spins about the view's centre for an ad entering and leaving. The enter
 * animation turns from 0 to 360 degrees and the exit animation from -360 to 0, so both turn the
 * same way.
 */
package com.jallatix.android;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

final class RotateAnimationFactory extends AnimationFactory {
    @Override
    public final Animation createEnterAnimation(int adViewWidth) {
        Animation enterAnimation = new RotateAnimation(0, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        enterAnimation.setDuration(1000);
        return enterAnimation;
    }

    @Override
    public final Animation createExitAnimation(int adViewWidth) {
        Animation exitAnimation = new RotateAnimation(-360f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        exitAnimation.setDuration(1000);
        return exitAnimation;
    }
}
