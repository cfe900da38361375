package net.cyneza.ad.banner.request;

import android.content.Context;

import net.cyneza.ad.banner.AdBannerManager;
import net.cyneza.ad.banner.SignatureUtil;
import net.cyneza.ad.banner.service.AppPrefs;

/**
 * The activation call: status 0 means the app is activated on the server.
 */
public class AdFetcher {

	private Context context;

	public AdFetcher(Context ctx) {
		context = ctx;
	}

	public StatusHolder fetch() {
		String sign = SignatureUtil.createModelSignature(AppPrefs.getAppProdId(context),
				context.getPackageName(), AdBannerManager.getSdkVersion());
		return ApiRequest.call(UrlBuilder.getEntry1Url() + "?"
				+ ApiRequest.buildCommonQuery(context, "sign=" + ApiRequest.encode(sign)), null);
	}
}
