/*
 * Animation factory with one-second horizontal moves: enter shifts the view right by one ad width,
 * and exit slides it in from one ad width to the left.
 */
package com.jallatix.android;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

final class SlideInTransition extends AnimationFactory {
	public final Animation getEnterAnimation(int adSpec) {
		TranslateAnimation curSlide = new TranslateAnimation(0, JallaTixAdSize.getAdWidth(adSpec), 0, 0);
		curSlide.setDuration(1000);
		return curSlide;
	}

	public final Animation getExitAnimation(int adSpec) {
		TranslateAnimation curSlide = new TranslateAnimation(-1 * JallaTixAdSize.getAdWidth(adSpec), 0, 0, 0);
		curSlide.setDuration(1000);
		return curSlide;
	}
}
