/*
 * Builds a one-second horizontal banner switch: the new banner slides in from one banner width to
 * the left, and the old one slides out to the right.
 */
package com.jallatix.android;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

final class SwitchAnimeThree extends BannerAnimationFactory
{
	@Override
	public final Animation createEnterAnimation(JallaTixAdSize.Banner size)
	{
        // With a banner width of 320, the X offset runs from -320 to 0.
        Animation enterAnimation = new TranslateAnimation(-1 * JallaTixAdSize.getWidth(size), 0, 0, 0);
        enterAnimation.setDuration(1000);
        return enterAnimation;
	}

	@Override
	public final Animation createExitAnimation(JallaTixAdSize.Banner size)
	{
        Animation exitAnimation = new TranslateAnimation(0, JallaTixAdSize.getWidth(size), 0, 0);
        exitAnimation.setDuration(1000);
        return exitAnimation;
	}
}
