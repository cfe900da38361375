/*
 * Contract for animating a change from firstView to secondView inside container over duration
 * milliseconds.
 */
package net.cyneza.ad.banner.animation;

import android.view.View;
import android.view.ViewGroup;

public interface Transition
{
	public void startTransition(ViewGroup container, View firstView,View secondView, int duration);
	
}
