package com.jallatix.android;

/**
 * Callbacks for a poster (interstitial) ad's lifecycle.
 */
public interface JallaTixAdPosterListener {

	/**
	 * 在插屏广告即将展示时回调
	 */
	void onJallaTixPosterPreShow();

	/**
	 * 在插屏广告展示失败时回调
	 */
	void onJallaTixPosterError();

	/**
	 * 在插屏广告被用户点击时回调
	 */
	void onJallaTixPosterClick();

	/**
	 * 在插屏广告被关闭时回调
	 */
	void onJallaTixPosterClose();

}
