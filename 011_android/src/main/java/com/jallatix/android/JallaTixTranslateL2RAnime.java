package com.jallatix.android;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Ad switch animation where the old ad leaves to the right and the new one enters from the left.
 */
class JallaTixTranslateL2RAnime extends JallaTixSwitchAnime
{

	@Override
	public Animation getSwitchOutAnime(int adSize)
	{
		Animation ret = null;
		// Moves from x=0 to x=ad width over one second. For a 320-wide ad, that is 0 to 320.
		TranslateAnimation animer = new TranslateAnimation(0, JallaTixAdSize.getADWidth(adSize), 0, 0);
		animer.setDuration(1000);
		ret = animer;
		return ret;
	}

	@Override
	public Animation getSwichInAnime(int adSize)
	{
		Animation ret = null;
		// Starts one ad width to the left and ends at 0, so it meets the outgoing ad edge to edge.
		TranslateAnimation animer = new TranslateAnimation(-1 * JallaTixAdSize.getADWidth(adSize), 0, 0, 0);
		animer.setDuration(1000);
		ret = animer;
		return ret;
	}
}
