/*
 * Supplies opposite alpha fades for switching ad views: the outgoing view fades from opaque to
 * transparent, the incoming one the reverse, both over the shared animation duration.
 */
package com.jallatix.android;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

class JallaTixFadeAnime extends JallaTixSwitchAnime{
	
	@Override
	public Animation getSwitchOutAnime(int adSpaceId)
	{
		AlphaAnimation fadeout = new AlphaAnimation(1f,0f);
		fadeout.setDuration(JallaTixEnviroment.Anime_Duration);

		return fadeout;
	}
	
	@Override
	public Animation getSwichInAnime(int adSpaceId)
	{
		AlphaAnimation fadein = new AlphaAnimation(0f,1f);
		fadein.setDuration(JallaTixEnviroment.Anime_Duration);

		return fadein;
	}
	
	

}
