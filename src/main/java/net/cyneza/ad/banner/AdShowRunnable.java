/*
 * Posted to an AdsView to animate from its previous banner to its current one inside the container
 * over 1000 ms.
 */
package net.cyneza.ad.banner;

import android.view.ViewGroup;

import net.cyneza.ad.banner.animation.Transition;

class AdShowRunnable implements Runnable {
	
	final AdsView adView;
	private final Transition adAnimator;
	private final ViewGroup container;
	
	AdShowRunnable(AdsView adView, Transition adAnimator, ViewGroup container) {
		this.adView = adView;
		this.adAnimator = adAnimator;
		this.container = container;
	}
	
	@Override
	public void run() {
		//展示动画
		adAnimator.startTransition(container, adView.previousView, adView.currentView, 1000);
	}
}
