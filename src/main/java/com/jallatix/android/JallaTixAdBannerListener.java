package com.jallatix.android;

/**
 * Banner events. Each call receives the banner that raised the event, and calls are made only
 * when a listener is set.
 */
public interface JallaTixAdBannerListener {

	public void onJallaTixBannerShow(JallaTixAdBanner adView);

	public void onJallaTixBannerError(JallaTixAdBanner adView);

	public void onJallaTixBannerClick(JallaTixAdBanner adView);

	public void onJallaTixBannerClose(JallaTixAdBanner adView);

	public void onJallaTixBannerHide(JallaTixAdBanner adView);

	public void onJallaTixBannerPopupWindow(JallaTixAdBanner adView);

	public void onJallaTixBannerHideWindow(JallaTixAdBanner adView);
}
