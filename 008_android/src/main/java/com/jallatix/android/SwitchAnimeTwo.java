/*
 * Builds a one-second vertical banner switch: the new banner drops in from one banner height
 * above, and the old one slides out downward.
 */
package com.jallatix.android;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

final class SwitchAnimeTwo extends BannerAnimationFactory
{
	@Override
	public final Animation createEnterAnimation(JallaTixAdSize.Banner size)
	{
        // With a banner height of 50, the Y offset runs from -50 to 0.
        Animation enterAnimation = new TranslateAnimation(0, 0, -1 * JallaTixAdSize.getHeight(size), 0);
        enterAnimation.setDuration(1000);
        return enterAnimation;
	}

	@Override
	public final Animation createExitAnimation(JallaTixAdSize.Banner size)
	{
        Animation exitAnimation = new TranslateAnimation(0, 0, 0, JallaTixAdSize.getHeight(size));
        exitAnimation.setDuration(1000);
        return exitAnimation;
	}
}
