package net.cyneza.ad.banner.request;

import android.content.Context;

import org.json.JSONObject;

import net.cyneza.ad.banner.SignatureUtil;
import net.cyneza.ad.banner.model.AdData;
import net.cyneza.ad.banner.service.AppPrefs;

/**
 * The details of an app offered for install (mcpa); on status 0 the payload is its AdData.
 */
public class AppDetailRequest {

	private Context context;
	private String packageName;

	public AppDetailRequest(Context ctx, String packageName) {
		context = ctx;
		this.packageName = packageName;
	}

	public StatusHolder execute2() {
		String sign = SignatureUtil.createShortSignature(AppPrefs.getAppProdId(context), "0", packageName);
		StatusHolder res = ApiRequest.call(UrlBuilder.getEntry2Url() + "?"
				+ ApiRequest.buildCommonQuery(context, "packageName=" + ApiRequest.encode(packageName)
						+ "&sign=" + ApiRequest.encode(sign)), null);
		if (res.status == 0) {
			JSONObject data = ((JSONObject) res.payload).optJSONObject("data");
			AdData ad = null;
			if (data != null) {
				ad = new AdData();
				ad.adId = data.optString("id");
				ad.appName = data.optString("appName");
				ad.appSize = data.optString("appSize");
				ad.appVersion = data.optString("appVersion");
				ad.versionName = data.optString("versionName");
				ad.downloadUrl = data.optString("downloadUrl");
				ad.iconUrl = data.optString("iconUrl");
				ad.packageName = data.optString("packageName", packageName);
				ad.recordKey = data.optString("recordKey");
				ad.installCount = data.optInt("installCount");
			}
			res.payload = ad;
		}
		return res;
	}
}
