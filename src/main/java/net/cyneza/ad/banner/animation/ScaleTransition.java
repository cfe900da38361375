/*
 * Swaps two views by shrinking the first to a point at its centre and then, through
 * ScaleAnimationListener, growing the second from a point, so the whole change takes twice the
 * duration.
 */
package net.cyneza.ad.banner.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class ScaleTransition extends BaseTransition implements Transition
{
	View firstView2;
	View secondView2;
	int duration;

	private Animation.AnimationListener animationListener2 = new ScaleAnimationListener(this);

	@Override
	public void startTransition(ViewGroup container, View firstView,
			View secondView, int duration)
	{
		if(firstView==null || secondView==null) {
            return;
        }
        // Stored before the animation starts so the listener can reach the views and duration when
        // its callbacks fire.
        firstView2 =firstView;
        secondView2 =secondView;
        this.duration =duration;
        layoutViews(container,firstView,secondView);
		
		Animation animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,.5f);

		animation.setFillBefore(true);
		animation.setFillAfter(true);
		animation.setDuration(duration);
		firstView.setAnimation(animation);
		animation.setAnimationListener(animationListener2);
		animation.start();

	}

}
