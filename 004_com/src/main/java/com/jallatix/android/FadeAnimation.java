/*
 * Supplies one-second alpha animations for ad view transitions: fadeIn goes from transparent to
 * opaque, fadeOut does the reverse, and both ignore the size arguments.
 */
package com.jallatix.android;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

final class FadeAnimation extends AdViewAnimation {

	@Override
	public final  Animation fadeOut(int width, int height) {
		Animation localAnimation = new AlphaAnimation(1.0F, 0.0F);
		localAnimation.setDuration(1000L);
		return localAnimation;
	}

	@Override
	public final Animation fadeIn(int width, int height) {
		Animation localAnimation = new AlphaAnimation(0.0F, 1.0F);
		localAnimation.setDuration(1000L);
		return localAnimation;
	}
}
