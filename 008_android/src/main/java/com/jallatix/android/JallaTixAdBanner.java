package com.jallatix.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * JallaTixAd Banner Interface.
 */
public class JallaTixAdBanner extends AsauAdBase {

	/**
	 * The core class is loaded by name, so this string must match the core class's fully qualified
	 * name exactly.
	 */
	@Override
	final String getExternalClassName() {
		return "com.jallatix.android.JallaTixAdCoreBanner";
	}
	
	@Override
	final String getCoreClassName() {
		return "com.jallatix.android.JallaTixAdCoreBanner";
	}

	/**
	 * JallaTixAd Banner Interface.
	 * 
	 * @param context
	 */
	public JallaTixAdBanner(Context context) {
		// The type array must line up with the argument array one to one, because they are used
		// together to pick the core constructor.
		Class<?>[] mParaTypes = new Class[1];
		mParaTypes[0] = Context.class;
		Object[] mParas = new Object[1];
		mParas[0] = context;
		this.initAd(context, mParaTypes, mParas);
	}

	/**
	 * JallaTixAd Banner Interface.
	 * 
	 * @param context
	 * @param attrs
	 */
	public JallaTixAdBanner(Context context, android.util.AttributeSet attrs) {
		Class<?>[] mParaTypes = new Class[2];
		mParaTypes[0] = Context.class;
		mParaTypes[1] = AttributeSet.class;
		Object[] mParas = new Object[2];
		mParas[0] = context;
		mParas[1] = attrs;
		this.initAd(context, mParaTypes, mParas);
	}
	
	/**
	 * Register Listener for jallatixAd view.
	 * 
	 * @param listener
	 */
	public void setJallaTixAdBannerListener(JallaTixAdBannerListener listener) {
		// The wrapper is passed as a plain Object, and the core calls its methods by name, so the
		// method names in MyCoreBannerListener must match the strings the core uses.
		this.invokeMethod("setJallaTixAdBannerListener", new Class<?>[]{Object.class}, new MyCoreBannerListener(listener));
	}
	
	/**
	 * Get the animation type, support 5 type, random
	 * @return the animation type, or -1 if it is not available
	 */
	public int getAnimeType() {
		// A null result, or one whose text is not an integer, is turned into -1 instead of an
		// exception.
		Object retval = this.invokeMethod("getAnimeType", null);
		try {
			if (retval == null) {
				return -1;
			}
			return Integer.valueOf(retval.toString());
		} catch (Exception e) {
		}
		return -1;
	}

	/**
	 * Set the animation type, support 5 type, random
	 * @param mAnimeType
	 */
	public void setAnimeType(int mAnimeType) {
		this.invokeMethod("setAnimeType", new Class<?>[]{int.class}, mAnimeType);
	}

	/**
	 * Get the ad load and refresh interval time.
	 * 
	 * @return the interval, or -1 if it is not available
	 */
	public Integer getAdRefreshInterval() {
		Object retval = this.invokeMethod("getAdRefreshInterval", null);
		try {
			if (retval == null) {
				return -1;
			}
			return Integer.valueOf(retval.toString());
		} catch (Exception e) {
		}
		return -1;
	}

	
	/**
	 * Set the ad load and refresh interval time.
	 * 
	 * @param adRefreshInterval
	 */
	public void setAdRefreshInterval(Integer adRefreshInterval) {
		// The declared type is Integer, not int, so the core method must take a boxed Integer
		// parameter.
		this.invokeMethod("setAdRefreshInterval", new Class<?>[]{Integer.class}, adRefreshInterval);
	}

	/**
	 * Destroy the Banner Ad view
	 */
	public void destroyAdView() {
		this.invokeMethod("destroyAdView", null);
	}
	
	/**
	 * Get the Banner view.
	 * 
	 * @return
	 */
	public View getAdView() {
		// This returns whatever instance the base class holds; it is cast to View, so that
		// instance must be a View.
		return (View) this.getAdInstance();
	}
	
	/**
	 * These methods are found and called by name from the core banner; renaming one silently drops
	 * that event. Each passes the outer banner so the developer sees the public object.
	 */
	private class MyCoreBannerListener{
		
		private JallaTixAdBannerListener listener;

		public MyCoreBannerListener(JallaTixAdBannerListener listener) {
			this.listener = listener;
		}
		
		public void onJallaTixBannerShow() {
			this.listener.onJallaTixBannerShow(JallaTixAdBanner.this);
		}
		
		public void onJallaTixBannerError() {
			this.listener.onJallaTixBannerError(JallaTixAdBanner.this);
		}

		public void onJallaTixBannerClick() {
			this.listener.onJallaTixBannerClick(JallaTixAdBanner.this);
		}

		public void onJallaTixBannerClose() {
			this.listener.onJallaTixBannerClose(JallaTixAdBanner.this);
		}

		public void onJallaTixBannerHide() {
			this.listener.onJallaTixBannerHide(JallaTixAdBanner.this);
		}

		public void onJallaTixBannerPopupWindow() {
			this.listener.onJallaTixBannerPopupWindow(JallaTixAdBanner.this);
		}

		public void onJallaTixBannerHideWindow() {
			this.listener.onJallaTixBannerHideWindow(JallaTixAdBanner.this);
		}
		
	}
}
