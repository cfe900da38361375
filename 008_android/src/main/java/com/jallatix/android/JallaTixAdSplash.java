package com.jallatix.android;

import android.content.Context;
import android.view.View;

/**
 * JallaTixAd Splash Interface.
 */
public final class JallaTixAdSplash extends AsauAdBase {

	/**
	 * These values are passed as the orientation byte; the core constructor must take a byte.
	 */
	public static final byte ORIENTATION_PORTRAIT = 1;
	public static final byte ORIENTATION_LANDSCAPE = 2;

	@Override
	final String getExternalClassName() {
		return "com.jallatix.android.JallaTixAdCoreSplash";
	}
	
	@Override
	final String getCoreClassName() {
		return "com.jallatix.android.JallaTixAdCoreSplash";
	}

	/**
	 * JallaTixAd Splash Interface.
	 * 
	 * @param context : from activity
	 * @param layoutView : The layout or background view behind splash view.
	 * @param orientation : the activity's orientation, ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
	 */
	public JallaTixAdSplash(Context context, View layoutView, byte orientation) {
		Class<?>[] mParaTypes = new Class[3];
		mParaTypes[0] = Context.class;
		mParaTypes[1] = View.class;
		// The primitive byte.class is used, not Byte, so the core constructor must take a byte.
		mParaTypes[2] = byte.class;
		Object[] mParas = new Object[3];
		mParas[0] = context;
		mParas[1] = layoutView;
		mParas[2] = orientation;
		this.initAd(context, mParaTypes, mParas);
	}
	
	/**
	 * Destroy the Splash Ad view
	 */
	public final void destroyAdView() {
		this.invokeMethod("destroyAdView", null);
	}

	/**
	 * Register Listener for jallatixAd view.
	 * 
	 * @param listener
	 */
	public final void setJallaTixAdSplashListener(JallaTixAdSplashListener listener) {
		this.invokeMethod("setJallaTixAdSplashListener", new Class<?>[]{Object.class}, new MyCoreSplashListener(listener));
	}
	
	private class MyCoreSplashListener {
		
		private JallaTixAdSplashListener listener;
		
		public MyCoreSplashListener(JallaTixAdSplashListener listener) {
			this.listener = listener;
		}
		
		public void onJallaTixSplashShow() {
			this.listener.onJallaTixSplashShow();
		}
		
		public void onJallaTixSplashError() {
			this.listener.onJallaTixSplashError();
		}

		public void onJallaTixSplashClose() {
			this.listener.onJallaTixSplashClose();
		}

		/**
		 * Click events are taken but not passed on to the developer listener.
		 */
		public void onJallaTixSplashClick() {
		}

	}
}
