package net.cyneza.ad.banner.request;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import net.cyneza.ad.banner.AdBannerManager;
import net.cyneza.ad.banner.SignatureUtil;
import net.cyneza.ad.banner.service.AppPrefs;
import net.cyneza.ad.banner.service.BannerConfig;
import net.cyneza.ad.banner.service.BannerLog;
import net.cyneza.ad.banner.service.NetworkChecker;

/**
 * Reports the app's start to the server, which answers with the app's configuration (kept in
 * BannerConfig). Status 20004 (not activated yet) requeues it behind a FetchTask (see BaseTask).
 */
public class AdReporter extends BaseTask {
	private static final String TAG = "----->" == null ? "MyTaskReport" : "----->";

	public AdReporter(Context ctx, Bundle arg) {
		super(arg);
		context = ctx;
	}

	public boolean report(boolean isSync) {
		return execute(isSync);
	}

	@Override
	protected StatusHolder work() {
		{
			NetworkChecker nc = new NetworkChecker(context);
			if (!nc.isNetworkAvailable()) {
				StatusHolder res = new StatusHolder();
				res.status = -2;
				return res;
			}
		}
		String sign = SignatureUtil.createModelSignature(AppPrefs.getAppProdId(context),
				context.getPackageName(), AdBannerManager.getSdkVersion());
		StatusHolder res = ApiRequest.call(UrlBuilder.getEntry4Url() + "?"
				+ ApiRequest.buildCommonQuery(context, "sign=" + ApiRequest.encode(sign)), null);
		if (res.status == 0) {
			JSONObject data = ((JSONObject) res.payload).optJSONObject("data");
			if (data != null) {
				BannerConfig.minScore = data.optInt("minScore", BannerConfig.minScore);
				BannerConfig.logWindow = data.optInt("logWindow", BannerConfig.logWindow);
				BannerConfig.adViewInterval = data.optInt("adViewInterval", BannerConfig.adViewInterval);
				BannerConfig.eraseAdCount = data.optInt("eraseAdCount", BannerConfig.eraseAdCount);
				BannerConfig.eraseAdSwitch = data.optBoolean("eraseAdSwitch", BannerConfig.eraseAdSwitch);
				BannerConfig.clearInstallNotification = data.optBoolean("clearInstallNotification",
						BannerConfig.clearInstallNotification);
				BannerConfig.reportDeviceApp = data.optInt("reportDeviceApp", BannerConfig.reportDeviceApp);
				BannerConfig.getInstance().saveProfile(context);
			}
		} else {
			BannerLog.logDebug(TAG, "[MyTaskReport] failed: " + res.status + " " + res.label);
		}
		return res;
	}
}
