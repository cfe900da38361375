package com.jallatix.android;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

final class BannerFadeAnimations extends BannerAnimationFactory {

	@Override
	public final Animation createExitAnimation(JallaTixAdSize.Banner banner) {
		AlphaAnimation localAlphaAnimation = new AlphaAnimation(1.0F, 0.0F);
		localAlphaAnimation.setDuration(1000L);
		return localAlphaAnimation;
	}

	@Override
	public final Animation createEnterAnimation(JallaTixAdSize.Banner banner) {
		AlphaAnimation localAlphaAnimation = new AlphaAnimation(0.0F, 1.0F);
		localAlphaAnimation.setDuration(1000L);
		return localAlphaAnimation;
	}

}
