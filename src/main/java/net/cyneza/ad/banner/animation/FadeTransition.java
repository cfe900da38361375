/*
 * Cross-fades two views. After both are placed to fill the container, the outgoing view goes from
 * fully opaque to transparent while the incoming view goes the other way, both over the same
 * duration and curve. Fill-after keeps the end state, so the first view stays invisible and the
 * second stays fully shown.
 */
package net.cyneza.ad.banner.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

public class FadeTransition implements Transition
{
	/**
	 * Clears container and re-adds firstView, then secondView, each filling the parent;
	 * secondView, added last, draws above. A view held by another parent is detached first, since
	 * a view may have only one parent.
	 */
	private void layoutViews(ViewGroup container,View firstView,View secondView)
    {
        if(firstView==null || secondView==null) {
            return;
        }
        container.removeAllViews();
        firstView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
        if(firstView.getParent()!=null && firstView.getParent()!=container) {
            ((ViewGroup)firstView.getParent()).removeView(firstView);
        }
        if(firstView.getParent()==null) {
            container.addView(firstView);
        }
        secondView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
        if(secondView.getParent()!=null && secondView.getParent()!=container) {
            ((ViewGroup)secondView.getParent()).removeView(secondView);
        }
        if(secondView.getParent()==null) {
            container.addView(secondView);
        }
    }
	
	@Override
    public void startTransition(ViewGroup container, View firstView,
            View secondView, int duration)
	{
		// The animations below use both views, so a null view ends the call before anything
		// changes.
		if(firstView==null || secondView==null) {
            return;
        }
        layoutViews(container,firstView,secondView);
		
		AlphaAnimation fadeOut = new AlphaAnimation(1.0f,0.0f);
		AlphaAnimation fadeIn = new AlphaAnimation(0.0f,1.0f);
      
        fadeOut.setDuration(duration);
        fadeOut.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeOut.setFillAfter(true);
        // setAnimation only attaches the animation; start() then makes it begin at the next frame
        // drawn.
        firstView.setAnimation(fadeOut);
        fadeOut.start();
        
        fadeIn.setDuration(duration);
        fadeIn.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeIn.setFillAfter(true);
        secondView.setAnimation(fadeIn);
        fadeIn.start();

	}
	
}
