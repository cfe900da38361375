/*
 * Integer codes for banner entrance animations, read by AdSageAggAnimation.getAnimation; codes 0
 * and 6 have no case there and so receive the fade-in.
 */
package com.jallatix.android.agg.bean;

public class AdSageAggAnimationType {
	public static final int BannerAnimationTypeRandom = 0;
	public static final int BannerAnimationTypeSlideToLeft = 1;
	public static final int BannerAnimationTypeSlideToRight = 2;
	public static final int BannerAnimationTypeSlideToUp = 3;
	public static final int BannerAnimationTypeSlideToDown = 4;
	public static final int BannerAnimationTypeFadeIn = 5;
	public static final int BannerAnimationTypeNone = 6;
}
