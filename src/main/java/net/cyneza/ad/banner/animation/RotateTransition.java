/*
 * Brings the incoming view in by dropping it from one of its own heights above while it turns from
 * -180 to 0 degrees, over 1000 ms. The outgoing view stays in place underneath.
 */
package net.cyneza.ad.banner.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

public class RotateTransition extends BaseTransition
{
	@Override
    public void startTransition(ViewGroup container, View firstView,
            View secondView, int duration) {
		
		if(firstView==null || secondView==null) {
            return;
        }
        layoutViews(container,firstView,secondView);

		// Integer division runs before the conversion to float, so a width of 301 gives 150. An
		// unmeasured view gives 0 and pivots on its top-left corner.
		float centerX = secondView.getWidth()/2;
		float centerY = secondView.getHeight()/2;
		
		RotateAnimation rotateAnimation = new RotateAnimation(-180.f,0.f,centerX,centerY);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,
				Animation.RELATIVE_TO_SELF,-1.0f,Animation.RELATIVE_TO_SELF,0.0f);
		
		// true makes the set share its interpolator with both animations.
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(rotateAnimation);
		animationSet.addAnimation(translateAnimation);
		
		animationSet.setFillBefore(true);
		animationSet.setFillAfter(true);
		animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animationSet.setDuration(1000);
		secondView.setVisibility(View.VISIBLE);
		secondView.setAnimation(animationSet);
		animationSet.start();
		
	}

}
