/*
 * Receives splash ad events from the splash's handler: shown, failed and closed.
 */
package com.jallatix.android;

public abstract interface JallaTixAdSplashListener {
	/**
	 * 广告加载成功
	 */
	public abstract void onJallaTixSplashShow();

	/**
	 * 广告加载失败
	 */
	public abstract void onJallaTixSplashError();

	/**
	 * 广告关闭
	 */
	public abstract void onJallaTixSplashClose();
}
