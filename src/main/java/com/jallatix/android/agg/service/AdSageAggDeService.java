package com.jallatix.android.agg.service;

import android.app.Activity;
import android.text.TextUtils;

import com.jallatix.android.JallaTixDeviceInfo;
import com.jallatix.android.agg.bean.AdSageAggDeVo;
import com.jallatix.android.agg.utils.AdSageAggConstants;
import com.jallatix.android.agg.utils.AdSageAggLog;
import com.jallatix.android.agg.view.AdSageSize;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 向DE(juhedesvr)请求本回合应展示的平台：上报可用平台掩码和已失败平台掩码，
 * DE返回选中平台的掩码和本次展示的token。任何失败都返回null，由调用方走本地策略。
 */
public class AdSageAggDeService {

	public static AdSageAggDeVo getDeResult(Activity activity, String publishId, AdSageSize adSageSize,
			long totalNetworkMask, long errNetworkMask, String svrUrl) {
		if (activity == null || TextUtils.isEmpty(svrUrl)) {
			return null;
		}
		// 开屏广告等待时间短，使用较短的超时
		boolean isSplash = adSageSize == AdSageSize.AdSageSize_SplashScreen;
		int displayType = AdSageAggConstants.BANNER_DISPALYTYPE;
		if (adSageSize == AdSageSize.AdSageSize_FullScreen || adSageSize == AdSageSize.AdSageSize_Interstitial) {
			displayType = AdSageAggConstants.FULLSCREEN_DISPALYTYPE;
		} else if (isSplash) {
			displayType = AdSageAggConstants.SplashScreen_DISPALYTYPE;
		}
		try {
			HttpPost request = new HttpPost(svrUrl);
			HttpConnectionParams.setConnectionTimeout(request.getParams(),
					isSplash ? AdSageAggConstants.DE_SPLSHSCREEN_CONN_TIMEOUT_MS : AdSageAggConstants.DE_CONN_TIMEOUT_MS);
			HttpConnectionParams.setSoTimeout(request.getParams(),
					isSplash ? AdSageAggConstants.DE_SPLSHSCREEN_REQUEST_TIMEOUT_MS : AdSageAggConstants.DE_REQUEST_TIMEOUT_MS);
			request.setHeader("Connection", "close");
			request.setHeader("Content-Type", "application/x-www-form-urlencoded");

			JSONObject json = new JSONObject();
			json.put("pv", AdSageAggConstants.PROTOCOL_VERSION);
			json.put("pid", publishId);
			json.put("uid", JallaTixDeviceInfo.deviceID);
			json.put("sv", AdSageAggConstants.SDK_VERSION);
			json.put("plat", AdSageAggConstants.PLATFORM);
			json.put("ct", AdSageAggConstants.CLIENT_TYPE);
			json.put("oem", AdSageAggConstants.SDK_OEM_ID);
			json.put("dt", displayType);
			json.put("country", AdSageAggConstants.DEFAULT_COUNTRY);
			json.put("tmask", totalNetworkMask);
			json.put("emask", errNetworkMask);
			request.setEntity(new StringEntity(json.toString(), "UTF-8"));

			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			JSONObject result = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
			AdSageAggDeVo devo = new AdSageAggDeVo();
			devo.setProtocolVersion((byte) result.getInt("pv"));
			devo.setToken(result.getString("token"));
			devo.setNetworkMask(result.getLong("net"));
			return devo;
		} catch (Exception e) {
			AdSageAggLog.i("[de] DE请求失败：" + e, "getDeResult");
		}
		return null;
	}
}
