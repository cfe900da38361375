/*
 * Second half of a flip, posted on the container. It hides firstView, shows secondView and turns
 * the container from -90 back to 0 degrees around its centre, while the depth comes forward from
 * 310 to 0. It runs for half the transition's duration.
 */
package net.cyneza.ad.banner.animation;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

final class FlipBackRunnable implements Runnable
{
	final FlipTransition flipTransition;
	
	FlipBackRunnable(FlipTransition flipTransition) {
		this.flipTransition = flipTransition;
	}

	@Override
	public void run()
	{
		float centerX = flipTransition.container.getWidth() / 2.0f;
		float centerY = flipTransition.container.getHeight() / 2.0f;
		
		final Rotate3dAnimation rotation = new Rotate3dAnimation(-90.0f, 0.0f,centerX, centerY, 310.0f, false);
		
		// At -90 degrees the container is edge-on, so the swap of views is not seen.
		flipTransition.firstView.setVisibility(View.GONE);
		flipTransition.secondView.setVisibility(View.VISIBLE);
		flipTransition.secondView.requestFocus();
		
		rotation.setDuration(flipTransition.duration/2);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new DecelerateInterpolator());
		
		flipTransition.container.startAnimation(rotation);
	}

}
