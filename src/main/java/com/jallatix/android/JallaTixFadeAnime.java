/*
 * Supplies the fade used when switching banners: the outgoing view fades from opaque to
 * transparent and the incoming one fades back in, each over 1000 ms, whatever the orientation or
 * banner.
 */
package com.jallatix.android;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * 类说明：渐变动画
 */
class JallaTixFadeAnime extends JallaTixSwitchAnime {

	@Override
	public Animation getSwitchOutAnime(int oriention, JallaTixAdSize.Banner banner) {
		AlphaAnimation fadeAnime = new AlphaAnimation(1, 0);	
		fadeAnime.setDuration(1000);
		return fadeAnime;
	}

	@Override
	public Animation getSwichInAnime(int oriention, JallaTixAdSize.Banner banner) {
		AlphaAnimation fadeAnime = new AlphaAnimation(0, 1);	
		fadeAnime.setDuration(1000);
		return fadeAnime;
	}
	
}
