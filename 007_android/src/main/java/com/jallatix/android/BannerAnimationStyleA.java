package com.jallatix.android;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

final class BannerAnimationStyleA extends AnimationFactory {

	@Override
	public final Animation createShowAnimation(JallaTixAdSize.Banner adSizeReference) {
		RotateAnimation ra = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5F, 
				Animation.RELATIVE_TO_SELF, 0.5F);
		ra.setDuration(1000);
		return ra;
	}

	@Override
	public final Animation createHideAnimation(JallaTixAdSize.Banner adSizeReference) {
		RotateAnimation ra = new RotateAnimation(-360, 0,
				Animation.RELATIVE_TO_SELF, 0.5F, 
				Animation.RELATIVE_TO_SELF, 0.5F);
		ra.setDuration(1000);
		return ra;
	}
	
}
