package com.jallatix.android;

import android.view.animation.Animation;

abstract class AnimationFactory {
	public abstract Animation createShowAnimation(JallaTixAdSize.Banner adSize);
	public abstract Animation createHideAnimation(JallaTixAdSize.Banner adSize);
}
