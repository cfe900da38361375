package com.jallatix.android;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

/**
 * Banner switch that spins the view one full turn about its centre for one second.
 */
final class SwitchAnimeOne extends BannerAnimationFactory {
	@Override
	public final Animation createEnterAnimation(JallaTixAdSize.Banner banner) {
		RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(1000);
		return rotateAnimation;
	}

	@Override
	public final Animation createExitAnimation(JallaTixAdSize.Banner banner) {
		// Exit turns from -360 to 0 degrees, in the same direction as the enter animation.
		RotateAnimation rotateAnimation = new RotateAnimation(-360.0f, 0.0f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(1000);
		return rotateAnimation;
	}	
}
