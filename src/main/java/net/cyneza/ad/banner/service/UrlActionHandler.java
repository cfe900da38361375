package net.cyneza.ad.banner.service;

import android.app.Activity;

/**
 * Acts on a link of the SDK's own schemes that a page in AdBannerActivity opened.
 */
public class UrlActionHandler {

	private AdClickHandler clickHandler;

	public UrlActionHandler(Activity activity) {
		clickHandler = new AdClickHandler(activity);
	}

	public void handleUrl(Activity activity, String clickEffect) {
		clickHandler.dispatchUrl(clickEffect);
	}
}
