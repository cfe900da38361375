package com.jallatix.android;

/**
 * 广告视图事件监听器：JallaTixAdView 把展示、点击、关闭、隐藏、错误和弹出窗口事件交给外层广告对象
 */
public interface IJallaTixAdViewListener {

	void onJallaTixAdViewShow(JallaTixAdView adView);

	void onJallaTixAdViewClick(JallaTixAdView adView);

	void onJallaTixAdViewClose(JallaTixAdView adView);

	void onJallaTixAdViewHide(JallaTixAdView adView);

	void onJallaTixAdViewError(JallaTixAdView adView);

	void onJallaTixAdViewHideWindow(JallaTixAdView adView);

	void onJallaTixAdViewPopupWindow(JallaTixAdView adView);
}
