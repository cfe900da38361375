/*
 * Callbacks an AdsView listener receives: a click after AdClickRunnable dispatches it, a switch
 * after notifyAdReached queues a new banner, and a load failure with a message string.
 */
package net.cyneza.ad.banner;

public abstract interface IAdViewNotifier {
	
	/**
	 * AdView被点击
	 * 
	 */
	public abstract void onClickedAdCb(AdsView paramAdsView);

	/**
	 * AdView完成切换
	 * 
	 * @param paramAdsView
	 */
	public abstract void onSwitchAdCb(AdsView paramAdsView);

	/**
	 * 广告素材拉取失败
	 * 
	 */
	public abstract void onFailedAdCb(String paramString);

}
