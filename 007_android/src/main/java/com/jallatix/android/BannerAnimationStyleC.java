/*
 * Horizontal slide animations for a banner, each lasting 1000 ms. Show moves it in from one banner
 * width to the left, and hide moves it one banner width to the right.
 */
package com.jallatix.android;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

final class BannerAnimationStyleC extends AnimationFactory {
	BannerAnimationStyleC() {
	}

	@Override
	public final Animation createShowAnimation(JallaTixAdSize.Banner banner) {
		TranslateAnimation animation = new TranslateAnimation(-1.0F * JallaTixAdSize.getBannerWidth(banner), 0,
				0, 0);
		animation.setDuration(1000);
		return animation;
	}

	@Override
	public final Animation createHideAnimation(JallaTixAdSize.Banner banner) {
		TranslateAnimation animation = new TranslateAnimation(0, JallaTixAdSize.getBannerWidth(banner), 0,
				0);
		animation.setDuration(1000);
		return animation;
	}
}
