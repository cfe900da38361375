package com.jallatix.android;

import android.view.animation.Animation;

/**
 * Supplies the enter and exit animations for a banner of the given size.
 */
abstract class BannerAnimationFactory {
	public abstract Animation createEnterAnimation(JallaTixAdSize.Banner banner);
	public abstract Animation createExitAnimation(JallaTixAdSize.Banner banner);
}
