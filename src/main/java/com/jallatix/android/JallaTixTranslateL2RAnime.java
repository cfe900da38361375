/*
 * Supplies one-second horizontal slides for swapping banners: the outgoing banner moves right from
 * 0 by the banner width, and the incoming one moves from minus the width back to 0.
 */
package com.jallatix.android;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

class JallaTixTranslateL2RAnime extends JallaTixSwitchAnime{

	@Override
	public Animation getSwitchOutAnime(int displayType, JallaTixAdSize.Banner adSize) {
		TranslateAnimation ta = new TranslateAnimation(
				0,JallaTixAdSize.getBannerWidth(adSize),
				0, 0);
		ta.setDuration(1000l);
		return ta;
	}

	@Override
	public Animation getSwichInAnime(int displayType, JallaTixAdSize.Banner adSize) {
		TranslateAnimation ta = new TranslateAnimation(
				-1 * JallaTixAdSize.getBannerWidth(adSize), 0,
				0, 0);
		ta.setDuration(1000l);
		return ta;
	}
	
}
