/*
 * Supplies one-second vertical slides for swapping banners: the incoming banner drops from minus
 * the banner height to 0, and the outgoing one moves down by the height.
 */
package com.jallatix.android;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

class JallaTixTranslateT2BAnime extends JallaTixSwitchAnime{

	@Override
	public Animation getSwichInAnime(int displayType, JallaTixAdSize.Banner adSize) {
		TranslateAnimation ta = new TranslateAnimation(
				0, 0,
				-1 * JallaTixAdSize.getBannerHeight(adSize), 0);
		ta.setDuration(1000l);
		return ta;
	}

	@Override
	public Animation getSwitchOutAnime(int displayType, JallaTixAdSize.Banner adSize) {
		TranslateAnimation ta = new TranslateAnimation(
				0, 0,
				0, JallaTixAdSize.getBannerHeight(adSize));
		ta.setDuration(1000l);
		return ta;
	}
	
}
