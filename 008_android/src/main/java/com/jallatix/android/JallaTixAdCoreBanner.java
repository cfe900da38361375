package com.jallatix.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ViewSwitcher;

/**
 * Reached only through its class name string from JallaTixAdBanner, so its constructor signatures
 * must match the parameter types that class passes.
 */
final class JallaTixAdCoreBanner extends BaseAdView {

	private static final long CONTENT_TYPE = 358L;

	private static final int ACTION_TYPE = 15;

	/**
	 * Banner Size
	 */
	private JallaTixAdSize.Banner mAdSize;

	/**
	 * Animation type
	 */
	private int mAnimeType;
	/**
	 * Record last animation type to avoid setting the same animation again
	 */
	private int mLastAnimeType;

	Object mDevListener;
	
	IJallaTixAdViewListener mMyListener;
	
	/**
	 * JallaTixAd Banner Interface.
	 * 
	 * @param context
	 */
	public JallaTixAdCoreBanner(Context context) {
		// Size_NA makes initJallaTixAdView use 320x50 scaled by screen density.
		this(context, JallaTixAdSize.Banner.Size_NA, 1, 1);
	}

	/**
	 * JallaTixAd Banner Interface.
	 * 
	 * @param context
	 * @param adSize
	 */
	public JallaTixAdCoreBanner(Context context, JallaTixAdSize.Banner adSize) {
		this(context, adSize, 1, 1);
	}
	
	/**
	 * JallaTixAd Interface.
	 * 
	 * @param context
	 * @param adSize
	 * @param mAffiliateType
	 * @param mAffiliateSourceType
	 * 
	 */
	private JallaTixAdCoreBanner(Context context, JallaTixAdSize.Banner adSize, int mAffiliateType, int mAffiliateSourceType) {
		super(context, mAffiliateType, mAffiliateSourceType);
		mAdSize = adSize;
		// Type 1 means a random pick on each load.
		mAnimeType = 1;
		mLastAnimeType = 1;
		// The manager is initialised before initJallaTixAdView, which reads
		// JallaTixDeviceInfo.density for the size in pixels.
		JallaTixCoreManager.getInstance().initJallaTixManager(context);
		this.initJallaTixAdView(context);
	}
	
	/**
	 * JallaTixAd Banner Interface.
	 * 
	 * @param context
	 * @param attrs
	 */
	public JallaTixAdCoreBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdSize = JallaTixAdSize.Banner.Size_NA;
		mAnimeType = 1;
		mLastAnimeType = 1;
		JallaTixCoreManager.getInstance().initJallaTixManager(context);
		this.initJallaTixAdView(context);
	}

	@Override
	protected final void initJallaTixAdView(Context context) {
		this.mDisplayType = 0;
		this.mContentType = CONTENT_TYPE;
		this.mActionType = ACTION_TYPE;
		// Events are forwarded by method name to the developer listener; if none is set, they are
		// dropped.
		this.mMyListener = new IJallaTixAdViewListener() {
			
			@Override
			public final void notifyShow(JallaTixAdView adView) {
				if (mDevListener != null) {
					invodMethod(mDevListener, "onJallaTixBannerShow");
				}
			}
			
			@Override
			public final void notifyPopupWindow() {
				if (mDevListener != null) {
					invodMethod(mDevListener, "onJallaTixBannerPopupWindow");
				}
			}
			
			@Override
			public final void notifyHideWindow() {
				if (mDevListener != null) {
					invodMethod(mDevListener, "onJallaTixBannerHideWindow");
				}
			}
			
			@Override
			public final void notifyHide(JallaTixAdView adView) {
				if (mDevListener != null) {
					invodMethod(mDevListener, "onJallaTixBannerHide");
				}
			}
			
			@Override
			public final void notifyError() {
				if (mDevListener != null) {
					invodMethod(mDevListener, "onJallaTixBannerError");
				}
			}
			
			@Override
			public final void notifyClose() {
				if (mDevListener != null) {
					invodMethod(mDevListener, "onJallaTixBannerClose");
				}
			}
			
			@Override
			public final void notifyClick() {
				if (mDevListener != null) {
					invodMethod(mDevListener, "onJallaTixBannerClick");
				}
			}
		};
		// The listener and the pixel size are set before the super call, so the base view is built
		// with them.
		super.setJallaTixAdViewListener(mMyListener);
		// Convert display unit to Pixels
		if (mAdSize == JallaTixAdSize.Banner.Size_NA) {
			// For example, at density 1.5 this gives 480x75 pixels.
			mAdWidth = (int) (320.0f * JallaTixDeviceInfo.density);
			mAdHeight = (int) (50.0f * JallaTixDeviceInfo.density);
		} else {
			// These sizes are not scaled by density, unlike the Size_NA default; Size_Word gives
			// 0x0.
			mAdWidth = JallaTixAdSize.getWidth(mAdSize);
			mAdHeight = JallaTixAdSize.getHeight(mAdSize);
		}
		mRealWidth = mAdWidth;
		mRealHeight = mAdHeight;
		super.initJallaTixAdView(context);
	}

	/**
	 * Register Listener for jallatixAd view.
	 * 
	 * @param listener
	 */
	public final void setJallaTixAdBannerListener(Object listener) {
		this.mDevListener = listener;
	}

	/**
	 * Get the animation type, support 5 type, random
	 * @return
	 */
	public final int getAnimeType() {
		return mAnimeType;
	}
	
	/**
	 * Set the animation type, support 5 type, random
	 * @param mAnimeType
	 */
	public final void setAnimeType(int mAnimeType) {
		this.mAnimeType = mAnimeType;
	}
	
	@Override
	protected final void onLoadAdFinish() {
		this.generateSwitchAnime();
		super.onLoadAdFinish();
	}
	
	@Override
	protected final void switchAdView() {
		this.adViewState = 0;
	}
	
	/**
	 * Auto Generate switch animation
	 */
	private void generateSwitchAnime() {
		// A nonzero "adanimation" configuration value overrides the developer's choice; 0 keeps
		// mAnimeType.
		int webonoff = (Integer)JallaTixConfigureModule.getInstance().getConfigureData("adanimation");
		int selectedAnime = 0;
		if (webonoff == 0) {
			selectedAnime = mAnimeType;
		} else {
			selectedAnime = webonoff;
		}

		// 1 means a random pick among the five animations 65..69
		if (selectedAnime == 1) {
			// Math.random() is below 1.0, so this is 65 to 69 inclusive.
			selectedAnime = 65 + (int) (Math.random() * 5.0);
		}
		
		// If the pick matches the last one, the animations already set on the switcher are kept.
		if (mLastAnimeType == selectedAnime) {// Has been change animation, no need to do it again
			return;
		}
		mLastAnimeType = selectedAnime;
		
		BannerAnimationFactory factory = null;
		switch (selectedAnime) {
		case 65:
			factory = new SwitchAnimeOne();
			break;
		case 66:
			factory = new SwitchAnimeTwo();
			break;
		case 67:
			factory = new SwitchAnimeThree();
			break;
		case 68:
			factory = new BannerFadeAnimations();
			break;
		case 69:
			factory = new SwitchAnimeFive();
			break;
		default:
			// An unknown type uses the fade animation, the same as 68.
			factory = new BannerFadeAnimations();
			break;
		}
			
		// Set in animation
		this.viewSwitcher.setInAnimation(factory.createEnterAnimation(mAdSize));
		// Set out animation
		Animation outAnim = factory.createExitAnimation(mAdSize);
		outAnim.setAnimationListener(new AnimeEndListener());
		this.viewSwitcher.setOutAnimation(outAnim);
	}
	
	private final class AnimeEndListener implements Animation.AnimationListener {
		
		private AnimeEndListener() {
			
		}

		@Override
		public final void onAnimationStart(Animation animation) {
			
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			// After the out animation ends, the front and back web views swap roles, and the old
			// front is cleared for reuse.
			JallaTixWebView tmpView = frontWebView;
			frontWebView = backWebView;
			backWebView = tmpView;
			// Clear back View;
			if (backWebView != null) {
				backWebView.clearCache(true);
				backWebView.destroyDrawingCache();
				backWebView.clearView();
			}
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
			
		}
		
	};

}
