/*
 * Second stage of a ScaleTransition. The outgoing view is kept visible while it shrinks. When the
 * shrink ends, it is hidden and the incoming view grows from nothing to full size about its centre
 * over the transition's duration, with fill-after keeping it full size.
 */
package net.cyneza.ad.banner.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

class ScaleAnimationListener implements Animation.AnimationListener {

	final ScaleTransition scaleTransition;
	
	ScaleAnimationListener(ScaleTransition scaleTransition) {
		this.scaleTransition = scaleTransition;
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
		scaleTransition.firstView2.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		scaleTransition.firstView2.setVisibility(View.INVISIBLE);
		
		Animation animation2 = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,.5f);

		animation2.setFillAfter(true);
		animation2.setDuration(scaleTransition.duration);
		scaleTransition.secondView2.setVisibility(View.VISIBLE);
		scaleTransition.secondView2.setAnimation(animation2);
		animation2.start();
		
	}

}
