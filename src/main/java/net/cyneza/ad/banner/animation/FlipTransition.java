/*
 * Turns the container half a turn about its vertical axis to swap two views. startFlip turns it
 * from 0 to 90 degrees while pushing it back. When that ends, FlipAnimationListener calls
 * continueFlip, which posts a FlipBackRunnable for the turn from -90 to 0 with the second view
 * shown. Each half takes duration/2 ms, so 1000 gives two 500 ms halves. The fields hold the
 * latest call's views and duration and are read by FlipBackRunnable, so a new flip replaces them.
 */
package net.cyneza.ad.banner.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;

public class FlipTransition implements Transition
{
	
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
        // Kept hidden so the incoming view does not show before the flip; startFlip then sets it
        // to GONE.
        if(secondView.getParent()==null) {
            secondView.setVisibility(View.INVISIBLE);
            container.addView(secondView);
        }
    }
	
	@Override
    public void startTransition(ViewGroup container, View firstView,
            View secondView, int duration)
	{
		if(firstView==null || secondView==null) {
            return;
        }
        layoutViews(container,firstView,secondView);
		
		startFlip(container,firstView,secondView,duration);
		
	}
	
	/**
	 * Set by startFlip and read by FlipBackRunnable for the second half.
	 */
	ViewGroup container;
	View firstView;
	View secondView;
	int duration;
	
	private void startFlip(ViewGroup container,View firstView,View secondView,int duration)
	{
		this.container = container;
		this.firstView = firstView;
		this.secondView = secondView;
		this.duration = duration;
			
		this.firstView.setVisibility(View.VISIBLE);
		this.secondView.setVisibility(View.GONE);
        
		// The casts hold because layoutViews has just given both views RelativeLayout params.
		RelativeLayout.LayoutParams firstParams =  (RelativeLayout.LayoutParams) firstView.getLayoutParams();
		RelativeLayout.LayoutParams secondParams =  (RelativeLayout.LayoutParams) secondView.getLayoutParams();

		firstParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,
				RelativeLayout.TRUE);
		firstParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
				RelativeLayout.TRUE);

		secondParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,
				RelativeLayout.TRUE);
		secondParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
				RelativeLayout.TRUE);
		
		// The centre comes from the container's current size. If it has not been laid out yet,
		// both values are 0 and the turn pivots on its top-left corner.
		float centerX = container.getWidth() / 2.0f;
		float centerY = container.getHeight() / 2.0f;

		// With reverse true, the container moves from depth 0 to 310 as it turns, so it recedes
		// toward the edge-on point.
		final Rotate3dAnimation rotation = new Rotate3dAnimation(0,90, centerX,centerY,310.0f,true);
	        
		rotation.setDuration(duration/2);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());

		rotation.setAnimationListener(new FlipAnimationListener(this));

		container.startAnimation(rotation);
	}

	/**
	 * Posting, instead of starting the animation here, runs the second half after the current
	 * animation callback has returned.
	 */
	void continueFlip()
	{
		container.post(new FlipBackRunnable(this));
	}

}
