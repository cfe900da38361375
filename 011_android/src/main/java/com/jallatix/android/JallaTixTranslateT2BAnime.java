package com.jallatix.android;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Ad switch animation where the new ad drops in from above and the old one leaves downward.
 */
class JallaTixTranslateT2BAnime extends JallaTixSwitchAnime{

	@Override
	public Animation getSwichInAnime(int adSize)
	{
		Animation ret = null;
		// Starts one ad height above the view, for example -50 for a 50-high ad, and ends at 0.
		TranslateAnimation animer = new TranslateAnimation(0, 0, -1 * JallaTixAdSize.getAdHeight(adSize), 0);
		animer.setDuration(1000);
		ret = animer;
		return ret;
	}

	@Override
	public Animation getSwitchOutAnime(int adSize)
	{
		Animation ret = null;
		// Moves down by exactly one ad height over one second, matching the incoming ad.
		TranslateAnimation animer = new TranslateAnimation(0, 0, 0, JallaTixAdSize.getAdHeight(adSize));
		animer.setDuration(1000);
		ret = animer;
		return ret;
	}

}
