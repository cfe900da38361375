/*
 * Builds the one-second entrance animation for a banner from an AdSageAggAnimationType code.
 * Slides start one banner width or height off its resting position, using a fixed 320x50 size
 * converted to screen pixels with the given density. Fade-in goes from 10% to full opacity. Every
 * branch uses an accelerate-decelerate interpolator.
 */
package com.jallatix.android.agg.bean;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.jallatix.android.agg.utils.AdSageAggUtils;

public class AdSageAggAnimation {
	private static final int DURATION = 1000;

	/**
	 * Any code without its own case, including Random and None, gets the fade-in, so the result is
	 * never null.
	 */
	public static Animation getAnimation(int animationType, double viewDensity) {
		Animation animation = null;
		int viewHeight = 50;
		int viewWidth = 320;
		switch (animationType) {
		case AdSageAggAnimationType.BannerAnimationTypeSlideToLeft:
			// A positive fromX starts the view one width to the right, so it slides left into
			// place; the SlideToRight case negates that offset.
			animation = new TranslateAnimation(AdSageAggUtils
					.convertToScreenPixels(viewWidth, viewDensity), 0, 0, 0);
			animation.setDuration(DURATION);
			animation.setInterpolator(new AccelerateDecelerateInterpolator());
			break;

		case AdSageAggAnimationType.BannerAnimationTypeSlideToRight:
			animation = new TranslateAnimation(-AdSageAggUtils.convertToScreenPixels(viewWidth, viewDensity), 0, 0, 0);
			animation.setDuration(DURATION);
			animation.setInterpolator(new AccelerateDecelerateInterpolator());
			break;

		case AdSageAggAnimationType.BannerAnimationTypeSlideToUp:
			animation = new TranslateAnimation(0, 0, AdSageAggUtils
					.convertToScreenPixels(viewHeight, viewDensity), 0);
			animation.setDuration(DURATION);
			animation.setInterpolator(new AccelerateDecelerateInterpolator());
			break;

		case AdSageAggAnimationType.BannerAnimationTypeSlideToDown:
			animation = new TranslateAnimation(0, 0, -AdSageAggUtils.convertToScreenPixels(viewHeight, viewDensity), 0);
			animation.setDuration(DURATION);
			animation.setInterpolator(new AccelerateDecelerateInterpolator());
			break;

		case AdSageAggAnimationType.BannerAnimationTypeFadeIn:
			animation = new AlphaAnimation(0.1f, 1.0f);
			animation.setDuration(DURATION);
			animation.setInterpolator(new AccelerateDecelerateInterpolator());
			break;

		default:
			animation = new AlphaAnimation(0.1f, 1.0f);
			animation.setDuration(DURATION);
			animation.setInterpolator(new AccelerateDecelerateInterpolator());
		}
		return animation;
	}

}
