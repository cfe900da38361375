package com.jallatix.android;

public interface JallaTixAdWordBannerListener {

	/**
	 * Called when the text banner is shown.
	 */
	void onJallaTixWordBannerShow(JallaTixAdWordBanner localAdWordView);

	void onJallaTixWordBannerError(JallaTixAdWordBanner localAdWordView);

	void onJallaTixWordBannerClick(JallaTixAdWordBanner localAdWordView);

	void onJallaTixWordBannerClose(JallaTixAdWordBanner localAdWordView);

	/**
	 * Called when the text banner is hidden.
	 */
	void onJallaTixWordBannerHide(JallaTixAdWordBanner localAdWordView);

	/**
	 * Called when the banner opens a popup window. The matching call when that window closes is
	 * onJallaTixWordBannerHideWindow.
	 */
	void onJallaTixWordBannerPopupWindow(JallaTixAdWordBanner localAdWordView);

	void onJallaTixWordBannerHideWindow(JallaTixAdWordBanner localAdWordView);
	
}
