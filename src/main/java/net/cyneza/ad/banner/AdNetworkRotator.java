/*
 * Hands out banner transitions in a fixed round-robin over eight animations.
 */
package net.cyneza.ad.banner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.cyneza.ad.banner.animation.FadeTransition;
import net.cyneza.ad.banner.animation.FlipTransition;
import net.cyneza.ad.banner.animation.RotateTransition;
import net.cyneza.ad.banner.animation.ScaleTransition;
import net.cyneza.ad.banner.animation.SlideTransition;
import net.cyneza.ad.banner.animation.Transition;

class AdNetworkRotator {
	
	/**
	 * Static list shared by every rotator instance; its order fixes the rotation sequence.
	 */
	private static final List adPlugins = new ArrayList(
			Arrays.asList(new Transition[] { new RotateTransition(), 
					new FlipTransition(), new FadeTransition(), 
					new ScaleTransition(), 
					new SlideTransition(516), 
					new SlideTransition(515), 
					new SlideTransition(513), 
					new SlideTransition(514) }));
	
	private int index;
	
	public AdNetworkRotator() {
		this.index = 0;
	}
	
	public Transition nextAdPlugin() {
		// Example: index 0 gives RotateTransition, index 7 gives the last SlideTransition, and
		// index 8 wraps back to RotateTransition.
		return (Transition) adPlugins.get(this.index++ % adPlugins.size());
	}
}
