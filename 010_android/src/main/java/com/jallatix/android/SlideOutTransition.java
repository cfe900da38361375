/*
 * Animation factory with one-second vertical moves: exit slides the view down into place from one
 * ad height above, and enter moves it down by one ad height.
 */
package com.jallatix.android;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

final class SlideOutTransition extends AnimationFactory {
	public final Animation getExitAnimation(int adSpec) {
		TranslateAnimation curSlide = new TranslateAnimation(0, 0, -1 * JallaTixAdSize.getAdHeight(adSpec), 0);
		curSlide.setDuration(1000);
		return curSlide;
	}

	public final Animation getEnterAnimation(int adSpec) {
		TranslateAnimation curSlide = new TranslateAnimation(0, 0, 0, JallaTixAdSize.getAdHeight(adSpec));
		curSlide.setDuration(1000);
		return curSlide;
	}
}
