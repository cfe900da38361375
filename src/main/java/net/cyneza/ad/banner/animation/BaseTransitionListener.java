/*
 * Animation listener bound to a BaseTransition. All three callbacks do nothing, so attaching it
 * changes no behaviour.
 */
package net.cyneza.ad.banner.animation;

import android.view.animation.Animation;

class BaseTransitionListener implements Animation.AnimationListener
{
	BaseTransitionListener(BaseTransition baseTransition) {
		this.baseTransition = baseTransition;
	}

	final BaseTransition baseTransition;
	
	public void onAnimationStart(Animation animation)
	{
	}

	public void onAnimationRepeat(Animation animation)
	{
	}

	public void onAnimationEnd(Animation animation)
	{
	}

}
