/*
 * Links the two halves of a FlipTransition: when the first quarter-turn ends, it asks the
 * transition to post the second half.
 */
package net.cyneza.ad.banner.animation;

import android.view.animation.Animation;

class FlipAnimationListener implements Animation.AnimationListener
{
	final FlipTransition flipTransition;
	
	FlipAnimationListener(FlipTransition flipTransition) {
		this.flipTransition = flipTransition;
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		flipTransition.continueFlip();            
	}
	
}
