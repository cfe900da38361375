/*
 * Builds a banner ad view on RefreshableAdView that passes base ad events to an optional
 * JallaTixAdBannerListener and animates the change from one loaded ad to the next. Each
 * constructor sets the size and animation fields, starts JallaTixManager and then runs
 * initJallaTixAdView, which fixes the display size and hands the event adapter to the base class.
 * After each finished load, onLoadAdFinish picks an animation style and installs new in and out
 * animations on viewSwitcher only when the style has changed. When the out animation ends,
 * BannerAnimationListener swaps frontWebView and backWebView and clears the one now at the back.
 */
package com.jallatix.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;

import com.jallatix.android.JallaTixAdSize.Banner;

final public class JallaTixAdBanner extends RefreshableAdView {

	/**
	 * Style set through setAnimeType. It is used only when the configured adanimation value is 0,
	 * and 1 means a random style on each load.
	 */
	private int animeType;
	private Banner adSize;
	/**
	 * Style whose animations are currently installed on viewSwitcher. It starts at 1, a value
	 * onLoadAdFinish never keeps, so the first load always builds animations.
	 */
	private int currentAnimeType;
	
	JallaTixAdBannerListener listener;
	private AdActionListener adEventAdapter;
	
	/**
	 * The width and height arguments are ignored, and the superclass always gets 1x1. adSize must
	 * be assigned before initJallaTixAdView runs, because that method reads it.
	 */
	private JallaTixAdBanner(Context context,Banner aSize,int width,int height)
	{
		super(context, 1, 1);
		this.adSize = aSize;
		this.animeType = 1;
		this.currentAnimeType = 1;
		JallaTixManager.getInstance().initJallaTixManager(context);
		initJallaTixAdView(context);
	}
	
	public JallaTixAdBanner(Context context)
	{
		this(context, Banner.Size_NA, 1, 1);
	}

	public JallaTixAdBanner(Context context,Banner aSize)
	{
		this(context, aSize, 1, 1);
	}
	
	public JallaTixAdBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.adSize = Banner.Size_NA;
		this.animeType = 1;
		this.currentAnimeType = 1;
		JallaTixManager.getInstance().initJallaTixManager(context);
		initJallaTixAdView(context);
	}
	
	@Override
	protected final void initJallaTixAdView(Context context)
	{
		mDisplayType = 0;
		mContentType = 358L;
		mActionType = 15;
		// Forwards each base event to the banner listener when one is set and drops it otherwise.
		// The cast to JallaTixAdBanner holds because this adapter is registered below on this
		// banner only.
		adEventAdapter =  new AdActionListener() {
			@Override
			public void onShow(BaseAdView theAdView) {
				if(listener != null)
					listener.onJallaTixBannerShow((JallaTixAdBanner)theAdView);
			}
			
			@Override
			public void onPopupWindow(BaseAdView theAdView) {
				if(listener != null)
					listener.onJallaTixBannerPopupWindow((JallaTixAdBanner)theAdView);
			}
			
			@Override
			public void onHideWindow(BaseAdView theAdView) {
				if(listener != null)
					listener.onJallaTixBannerHideWindow((JallaTixAdBanner)theAdView);
			}
			
			@Override
			public void onHide(BaseAdView theAdView) {
				if(listener != null)
					listener.onJallaTixBannerHide((JallaTixAdBanner)theAdView);
			}
			
			@Override
			public void onError(BaseAdView theAdView) {
				if(listener != null)
					listener.onJallaTixBannerError((JallaTixAdBanner)theAdView);
			}
			
			@Override
			public void onClose(BaseAdView theAdView) {
				if(listener != null)
					listener.onJallaTixBannerClose((JallaTixAdBanner)theAdView);
			}
			
			@Override
			public void onClick(BaseAdView theAdView) {
				if(listener != null)
					listener.onJallaTixBannerClick((JallaTixAdBanner)theAdView);
			}
		};
		super.setAdViewListener(adEventAdapter);
		// Size_NA, which the one-argument and XML constructors use, gives 320 by 50 scaled by
		// screen density, so density 2 gives 640 by 100. Other sizes take the JallaTixAdSize
		// values without scaling.
		if(adSize == Banner.Size_NA)
		{
			mAdWidth = (int) (320 * JallaTixDeviceInfo.density);
			mAdHeight = (int) (50 * JallaTixDeviceInfo.density);
		}
		else
		{
			mAdWidth = JallaTixAdSize.getBannerWidth(adSize);
			mAdHeight = JallaTixAdSize.getBannerHeight(adSize);
		}
		mRealWidth = mAdWidth;
		mRealHeight = mAdHeight;
		super.initJallaTixAdView(context);
	}
	
	public final void setJallaTixAdBannerListener(JallaTixAdBannerListener l)
	{
		listener = l;
	}
	
	final public int getAnimeType()
	{
		return animeType;
	}
	
	final public void setAnimeType(int aType)
	{
			animeType = aType;
	}

	@Override
	protected final void onLoadAdFinish() {
		// A configured value of 0 falls back to this banner's own animeType.
		int aType = (Integer)JallaTixConfigureModule.getInstance().getConfigureData("adanimation");
		if(aType == 0) aType = animeType;
		// 1 picks one of the animation styles 65..69 at random
		if(aType == 1)
			aType = 65 + (int)(5*Math.random());
		
		// Math.random() lies in [0,1), so the random pick is 65 plus 0 to 4; for example, 0.73
		// gives 65 + 3 = 68, the AlphaAnimationFactory. Factories are rebuilt only when the code
		// changes, so an equal pick reuses the installed animations.
		if(currentAnimeType != aType)
		{
			currentAnimeType = aType;
			AnimationFactory aFactory;
			switch (aType) {
			case 65:
				aFactory = new BannerAnimationStyleA();
				break;
			case 66:
				aFactory = new BannerAnimationStyleB();
				break;
			case 67:
				aFactory = new BannerAnimationStyleC();
				break;
			case 68:
				aFactory = new AlphaAnimationFactory();
				break;
			case 69:
				aFactory = new BannerAnimationStyleE();
				break;
			// Any other code, such as 2, gets the same AlphaAnimationFactory as 68.
			default:
				aFactory = new AlphaAnimationFactory();
				break;
			}
			viewSwitcher.setInAnimation(aFactory.createShowAnimation(adSize));
			Animation outAnimation = aFactory.createHideAnimation(adSize);
			// Only the out animation carries the listener, so the web views are swapped once per
			// transition, after the old ad has left.
			outAnimation.setAnimationListener(new BannerAnimationListener());
			viewSwitcher.setOutAnimation(outAnimation);
		}		
		super.onLoadAdFinish();
	}

	@Override
	protected final void switchAdView() {
		// Does not call the base switchAdView. It only resets adViewState to 0 and leaves the web
		// view swap to BannerAnimationListener.
		adViewState = 0;
	}
	
	final class BannerAnimationListener implements Animation.AnimationListener
	{

		private JallaTixAdBanner banner;
		
		private BannerAnimationListener(){
			banner = JallaTixAdBanner.this;
		}
		
		@Override
		public void onAnimationEnd(Animation arg0) {
			// Swaps the two web views so the one just animated in becomes frontWebView. It then
			// clears the cache, drawing cache and content of the one moved to the back.
			AdWebView tempWebView = banner.frontWebView;
			banner.frontWebView = banner.backWebView;
			banner.backWebView = tempWebView;
			banner.backWebView.clearCache(true);
			banner.backWebView.destroyDrawingCache();
			banner.backWebView.clearView();
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
			
		}

		@Override
		public void onAnimationStart(Animation arg0) {
			
		}
		
	}
}
