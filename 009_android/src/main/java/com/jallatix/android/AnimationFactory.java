/*
 * Abstract source of enter and exit animations, each built for a given width.
 */
package com.jallatix.android;

import android.view.animation.Animation;

abstract class AnimationFactory {
	
	public abstract Animation createEnterAnimation(int width);

	public abstract Animation createExitAnimation(int width);
	
}
