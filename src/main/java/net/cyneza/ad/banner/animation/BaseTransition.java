/*
 * Base for transitions that place both views in one container before animating. startTransition
 * here does nothing, so subclasses supply the animation and call layoutViews first. The stored
 * container and view fields hold the last pair laid out.
 */
package net.cyneza.ad.banner.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

public class BaseTransition implements Transition
{
	protected View firstView;
	protected View secondView;
	protected ViewGroup container;
	
	protected Animation.AnimationListener animationListener = new BaseTransitionListener(this);
	
	/**
	 * Empties container, then adds firstView and then secondView, each filling the parent, so
	 * secondView is drawn on top. A view may have only one parent, so a view still held by another
	 * group is detached before it is added. If either view is null, the container and the stored
	 * fields are left untouched.
	 */
	protected void layoutViews(ViewGroup container,View firstView,View secondView)
    {
        if(firstView==null || secondView==null) {
            return;
        }
        container.removeAllViews();
        this.container = container;
        this.firstView = firstView;
        this.secondView = secondView;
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
	public void startTransition(ViewGroup container, View firstView, View secondView,int duration)
	{
	}

	
}
