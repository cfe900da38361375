/*
 * Slides the outgoing view out of the container and the incoming view in from the opposite side,
 * both over the same duration and curve. The constructor's code picks one of four directions.
 * Offsets are fractions of the parent's size, so 1.0 is one full width or height.
 */
package net.cyneza.ad.banner.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

public class SlideTransition implements Transition
{
	/**
	 * direction is expected to be 513, 514, 515 or 516. Any other value gives all-zero offsets, so
	 * neither view moves and the second, drawn on top, covers the first at once.
	 */
	public SlideTransition(int direction) {
		this.direction = direction;
	}

	private int direction;
	
	/**
	 * Clears container and re-adds firstView, then secondView, each filling the parent; secondView
	 * draws above. A view held by another parent is detached first, since a view may have only one
	 * parent.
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
            View secondView, int	duration)
	{
		if(firstView==null || secondView==null) {
            return;
        }
        layoutViews(container,firstView,secondView);
	
		// indices 0/2: x/y of the outgoing view, 1/3: x/y of the incoming view
		float[] animationFrom = new float[4];
		float[] animationTo = new float[4];
		
		switch(direction){
		
			case 513:{ // out to the left, in from the right
				// Example for 513 with duration 400: over 400 ms the outgoing x goes from 0 to -1
				// parent widths and the incoming x from 1 to 0. At the midpoint they sit at -0.5
				// and 0.5 and together fill the container.
				animationFrom[0]=0.0f;
				animationFrom[1]=1.0f;
				animationFrom[2]=0.0f;
				animationFrom[3]=0.0f;
				animationTo[0]=-1.0f;
				animationTo[1]=0.0f;
				animationTo[2]=0.0f;
				animationTo[3]=0.0f;	
				break;
			}
			case 514:{ // out to the right, in from the left
				animationFrom[0]=0.0f;
				animationFrom[1]=-1.0f;
				animationFrom[2]=0.0f;
				animationFrom[3]=0.0f;
				animationTo[0]=1.0f;
				animationTo[1]=0.0f;
				animationTo[2]=0.0f;
				animationTo[3]=0.0f;	
				break;
			}
			case 515:{ // out upwards, in from below
				animationFrom[0]=0.0f;
				animationFrom[1]=0.0f;
				animationFrom[2]=0.0f;
				animationFrom[3]=1.0f;
				animationTo[0]=0.0f;
				animationTo[1]=0.0f;
				animationTo[2]=-1.0f;
				animationTo[3]=0.0f;	
				break;
			}
			case 516:{ // out downwards, in from above
				animationFrom[0]=0.0f;
				animationFrom[1]=0.0f;
				animationFrom[2]=0.0f;
				animationFrom[3]=-1.0f;
				animationTo[0]=0.0f;
				animationTo[1]=0.0f;
				animationTo[2]=1.0f;
				animationTo[3]=0.0f;	
				break;
			}
			
			default:{
				animationFrom[0]=0.0f;
				animationFrom[1]=0.0f;
				animationFrom[2]=0.0f;
				animationFrom[3]=0.0f;
				animationTo[0]=0.0f;
				animationTo[1]=0.0f;
				animationTo[2]=0.0f;
				animationTo[3]=0.0f;	
				break;
			}
			
		}

		// Built from the even indices, which describe the outgoing view.
		TranslateAnimation  slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
				animationFrom[0],//from_x
				Animation.RELATIVE_TO_PARENT,
				animationTo[0],//to_x
				Animation.RELATIVE_TO_PARENT,
				animationFrom[2],//from_y
				Animation.RELATIVE_TO_PARENT,
				animationTo[2]);//to_y
		
		slideOutAnimation.setDuration(duration);
		slideOutAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		// Fill-after keeps the outgoing view at its end offset outside the container instead of
		// snapping back.
		slideOutAnimation.setFillAfter(true);
		firstView.setAnimation(slideOutAnimation);
		slideOutAnimation.start();

		// Built from the odd indices, which describe the incoming view, which ends at offset 0 in
		// every direction.
		TranslateAnimation slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
				animationFrom[1],//from_x
				Animation.RELATIVE_TO_PARENT,
				animationTo[1],//to_x
				Animation.RELATIVE_TO_PARENT,
				animationFrom[3],//from_y
				Animation.RELATIVE_TO_PARENT,
				animationTo[3]);//to_y
		
		slideInAnimation.setDuration(duration);
		slideInAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		slideInAnimation.setFillAfter(true);
		secondView.setAnimation(slideInAnimation);
		slideInAnimation.start();

	}
	
}
