/*
 * Builds fade animations for showing and hiding a banner, returning a new one-second
 * AlphaAnimation on each call.
 */
package com.jallatix.android;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

final class AlphaAnimationFactory extends AnimationFactory
{
	@Override
	public Animation createHideAnimation(JallaTixAdSize.Banner mode) 
	{
			// Alpha goes from fully opaque (1) to fully transparent (0).
			final AlphaAnimation fade_out = new AlphaAnimation(1.0F,0F);
			fade_out.setDuration(1000l);
			return fade_out;
	}

	@Override
	public Animation createShowAnimation(JallaTixAdSize.Banner mode) 
	{
			// Reverse of the hide fade: 0 to 1.
			final AlphaAnimation fade_in = new AlphaAnimation(0F,1F);
			fade_in.setDuration(1000l);
			return fade_in;
	}

}
