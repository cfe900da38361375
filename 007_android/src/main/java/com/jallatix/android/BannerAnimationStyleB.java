/*
 * Vertical slide animations for a banner, each lasting 1000 ms. Show moves it from one banner
 * height above its place down into place, and hide moves it one banner height down from its place.
 */
package com.jallatix.android;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

final class BannerAnimationStyleB extends AnimationFactory {
	BannerAnimationStyleB() {
	}

	@Override
	public final Animation createShowAnimation(JallaTixAdSize.Banner banner) {
		TranslateAnimation animation = new TranslateAnimation(0, 0, -1.0F * JallaTixAdSize.getBannerHeight(banner),
				0);
		animation.setDuration(1000);
		return animation;
	}

	@Override
	public final Animation createHideAnimation(JallaTixAdSize.Banner banner) {
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, JallaTixAdSize.getBannerHeight(banner));
		animation.setDuration(1000);
		return animation;
	}
}
