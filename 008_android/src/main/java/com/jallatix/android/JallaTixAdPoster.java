package com.jallatix.android;

import android.content.Context;

/**
 * JallaTixAd Poster Interface.
 */
public final class JallaTixAdPoster extends AsauAdBase {

	@Override
	final String getExternalClassName() {
		return "com.jallatix.android.JallaTixAdCorePoster";
	}
	
	@Override
	final String getCoreClassName() {
		return "com.jallatix.android.JallaTixAdCorePoster";
	}

	/**
	 * JallaTixAd Poster Interface.
	 * 
	 * @param context
	 */
	public JallaTixAdPoster(Context context) {
		Class<?>[] mParaTypes = new Class[1];
		mParaTypes[0] = Context.class;
		Object[] mParas = new Object[1];
		mParas[0] = context;
		this.initAd(context, mParaTypes, mParas);
	}

	/**
	 * Show the poster.
	 */
	public final void show() {
		this.invokeMethod("show", null);
	}
	
	/**
	 * Show the poster in the given context.
	 * @param ctx
	 */
	public final void show(Context ctx) {
		Class<?>[] paras = new Class<?>[1];
    	paras[0] = Context.class;
    	this.invokeMethod("show", paras, ctx);
	}
	
	/**
	 * Register Listener for jallatixAd view.
	 * 
	 * @param listener
	 */
	public final void setJallaTixAdPosterListener(JallaTixAdPosterListener listener) {
		// The core calls the wrapper's methods by name, so their names must match the strings in
		// JallaTixAdCorePoster.
		this.invokeMethod("setJallaTixAdPosterListener", new Class<?>[]{Object.class}, new MyCorePosterListener(listener));
	}

	/**
	 * Destroy the Poster Ad view
	 */
	public final void destroyAdView() {
		this.invokeMethod("destroyAdView", null);
	}
	
	/**
	 * The names must match the invoked strings; a null listener throws when an event arrives.
	 */
	private class MyCorePosterListener {
		
		private JallaTixAdPosterListener listener;
		
		public MyCorePosterListener(JallaTixAdPosterListener listener) {
			this.listener = listener;
		}
		
		public void onJallaTixPosterPreShow() {
			this.listener.onJallaTixPosterPreShow();
		}
		
		public void onJallaTixPosterError() {
			this.listener.onJallaTixPosterError();
		}

		public void onJallaTixPosterClick() {
			this.listener.onJallaTixPosterClick();
		}

		public void onJallaTixPosterClose() {
			this.listener.onJallaTixPosterClose();
		}

	}
}
