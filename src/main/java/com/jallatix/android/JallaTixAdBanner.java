/*
 * Configures a banner-sized ad view and chooses how it animates from one ad to the next. Each
 * constructor stores the size and sets both animation types to 1 before calling
 * initJallaTixAdView. That method sets the display, content and action types, installs the
 * forwarding listener and computes the pixel size, then hands off to the base class. After each
 * load, onLoadAdFinish picks an animation type and installs new in and out animations on
 * viewSwitcher only when that type differs from the one used last time.
 */
package com.jallatix.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

import com.jallatix.android.JallaTixAdSize.Banner;

/**
 * Banner ad view that forwards every base view event to the developer listener, cast to
 * JallaTixAdBanner, and swaps its two web views when a switch animation ends.
 */
public final class JallaTixAdBanner extends JallaTixAdRefreshView {
	
	/**
	 * Size_NA means no fixed banner size, and initJallaTixAdView then falls back to 320x50 scaled
	 * by screen density.
	 */
	private JallaTixAdSize.Banner mAdSize;
	/**
	 * Used only when the "adanimation" configuration value is 0, and a value of 1 here asks for a
	 * random type.
	 */
	private int mAnimeType;
	/**
	 * Type whose animations are currently on viewSwitcher, compared in generateSwitchAnime to skip
	 * rebuilding identical animations.
	 */
	private int mLastAnimeType;
	
	/**
	 * Registered with the base view as its listener, while mDevListener may stay null and every
	 * forward checks it.
	 */
	IJallaTixAdViewListener mMyListener;
	JallaTixAdBannerListener mDevListener;
	
	/**
	 * Size and animation fields are set before initJallaTixAdView because that method reads
	 * mAdSize to pick the dimensions.
	 */
	private JallaTixAdBanner(Context context, Banner mAdSize, int affiliateId,	int affiliateSourceType)
	{
		super(context, affiliateId, affiliateSourceType);
		
		this.mAdSize = mAdSize;
		mAnimeType = 1;
		mLastAnimeType = 1;
		
		JallaTixManager.getInstance().initJallaTixManager(context);
		this.initJallaTixAdView(context);
	}
	
	public JallaTixAdBanner(Context context) {
		this(context,Banner.Size_NA, 1, 1);
	}
	
	public JallaTixAdBanner(Context context, Banner adSize) {
		this(context,adSize, 1, 1);
	}
	
	/**
	 * The size is fixed to Size_NA here, so a banner built this way takes the density-scaled
	 * default size.
	 */
	public JallaTixAdBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.mAdSize = Banner.Size_NA;
		mAnimeType = 1;
		mLastAnimeType = 1;
		
		JallaTixManager.getInstance().initJallaTixManager(context);
		this.initJallaTixAdView(context);
	}
	
	@Override
	protected void initJallaTixAdView(Context context)
	{
		// Set before super.initJallaTixAdView, which runs last so the base class sees these values
		// and the sizes below.
		super.mDisplayType = 0;
		super.mContentType = 358L;
		super.mActionType = 15;
		
		// Each callback reads mDevListener when the event fires, so a listener set after
		// construction still gets later events.
		mMyListener = new IJallaTixAdViewListener() {

			@Override
			public void onJallaTixAdViewShow(JallaTixAdView adView)
			{
				if (null != mDevListener)
				{
					mDevListener.onJallaTixBannerShow((JallaTixAdBanner)adView);
				}
			}
			@Override
			public void onJallaTixAdViewPopupWindow(JallaTixAdView adView)
			{
				if (null != mDevListener)
				{
					mDevListener.onJallaTixBannerPopupWindow((JallaTixAdBanner)adView);
				}
			}
			@Override
			public void onJallaTixAdViewHideWindow(JallaTixAdView adView)
			{
				if (null != mDevListener)
				{
					mDevListener.onJallaTixBannerHideWindow((JallaTixAdBanner)adView);
				}
			}
			@Override
			public void onJallaTixAdViewHide(JallaTixAdView adView)
			{
				if (null != mDevListener)
				{
					mDevListener.onJallaTixBannerHide((JallaTixAdBanner)adView);
				}
			}
			@Override
			public void onJallaTixAdViewError(JallaTixAdView adView)
			{
				if (null != mDevListener)
				{
					mDevListener.onJallaTixBannerError((JallaTixAdBanner)adView);
				}
			}
			@Override
			public void onJallaTixAdViewClose(JallaTixAdView adView)
			{
				if (null != mDevListener)
				{
					mDevListener.onJallaTixBannerClose((JallaTixAdBanner)adView);
				}
			}
			@Override
			public void onJallaTixAdViewClick(JallaTixAdView adView)
			{
				if (null != mDevListener)
				{
					mDevListener.onJallaTixBannerClick((JallaTixAdBanner)adView);
				}
			}
		};
		
		super.setJallaTixAdViewListener(mMyListener);

		// Example: at density 2.0 the default gives 640x100 pixels, and at 1.5 it gives 480x75,
		// since the int cast truncates.
		if(mAdSize == Banner.Size_NA)
		{
			mAdWidth = (int)(320 * JallaTixDeviceInfo.density);
			mAdHeight = (int)(50 * JallaTixDeviceInfo.density);
		}
		else
		{
			mAdWidth = JallaTixAdSize.getBannerWidth(mAdSize);
			mAdHeight  = JallaTixAdSize.getBannerHeight(mAdSize);
		}
		
		// The real size starts equal to the requested ad size.
		mRealWidth = mAdWidth;
		mRealHeight = mAdHeight;
		
		super.initJallaTixAdView(context);
	}
	
	public void setJallaTixAdBannerListener(JallaTixAdBannerListener adListener) {
		mDevListener = adListener;
	}
	
	public int getAnimeType() {
		return mAnimeType;
	}

	public void setAnimeType(int animeType) {
		this.mAnimeType = animeType;
	}
	
	/**
	 * The switch animations are chosen before the base class handles the finished load.
	 */
	protected void onLoadAdFinish() {
		generateSwitchAnime();
		super.onLoadAdFinish();
	}
	
	protected void switchAdView()
	{
		// Only resets adViewState to 0, and the front and back web views are exchanged in
		// SwicthAnimeListener instead.
		super.adViewState = 0;
	}
	
	private void generateSwitchAnime() {

		int targetType = 0;
		
		// Examples: config 3 uses type 3 whatever mAnimeType is, while config 0 with mAnimeType 1
		// falls through both checks to a random type.
		targetType = (Integer)JallaTixConfigureModule.getInstance().getConfigureData("adanimation");
		
		if (targetType == 0)
		{
			targetType = mAnimeType;
		}
		
		if (targetType == 1) {
			targetType = JallaTixSwitchAnimeFactory.randomAnimeType();
		}

		// When the type is unchanged, the animations and listener already set on viewSwitcher are
		// kept.
		if (mLastAnimeType == targetType) {
			return;
		}

		mLastAnimeType = targetType;
		
		JallaTixSwitchAnime switchAnime = JallaTixSwitchAnimeFactory.getSwitchAnimation(targetType);
		Animation tempAnime;

		tempAnime = switchAnime.getSwichInAnime(super.mDisplayType, mAdSize);
		viewSwitcher.setInAnimation(tempAnime);
		tempAnime = switchAnime.getSwitchOutAnime(super.mDisplayType, mAdSize);
		// The listener sits only on the out animation, so the web views are exchanged once for
		// each switch.
		tempAnime.setAnimationListener(new SwicthAnimeListener());
		viewSwitcher.setOutAnimation(tempAnime);
	}
	
	private class SwicthAnimeListener implements AnimationListener {

		public void onAnimationStart(Animation animation) {
		}
		
		public void onAnimationEnd(Animation animation) {
			// The view that just animated in becomes front, and the old front becomes back and is
			// cleared for the next load.
			JallaTixAdWebView temp = frontWebView;
			frontWebView = backWebView;
			backWebView = temp;
			
	        backWebView.clearCache(true);
	        backWebView.destroyDrawingCache();
	        backWebView.clearView();
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}
	
}
