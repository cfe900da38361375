package net.cyneza.ad.banner.request;

import android.content.Context;

import org.json.JSONObject;

import net.cyneza.ad.banner.SignatureUtil;
import net.cyneza.ad.banner.model.AppInfo;
import net.cyneza.ad.banner.service.AppPrefs;

/**
 * The app to open for an mopen link; on status 0 the payload is its AppInfo, else null.
 */
public class AppInfoRequest {

	private Context context;
	private String appId;

	public AppInfoRequest(Context ctx, String appId) {
		context = ctx;
		this.appId = appId;
	}

	public StatusHolder execute2() {
		String sign = SignatureUtil.createSignatureWithExtra(AppPrefs.getAppProdId(context),
				context.getPackageName(), appId, "mopen");
		StatusHolder res = ApiRequest.call(UrlBuilder.getEntry6Url() + "?"
				+ ApiRequest.buildCommonQuery(context, "id=" + ApiRequest.encode(appId)
						+ "&sign=" + ApiRequest.encode(sign)), null);
		res.payload = res.status == 0 ? AppInfo.fromJson(((JSONObject) res.payload).optJSONObject("data")) : null;
		return res;
	}
}
