package net.cyneza.ad.banner.request;

import android.content.Context;
import android.os.Build;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import net.cyneza.ad.banner.AdBannerManager;
import net.cyneza.ad.banner.service.AppPrefs;
import net.cyneza.ad.banner.service.SdkConfig;

/**
 * What the SDK's server calls share: the common query and one JSON call. The server answers
 * {"status":0,"msg":"...","data":...}; the addresses come from UrlBuilder.
 */
public class ApiRequest {

	/**
	 * App id, token, test mode, package, SDK version, channel id and device, then extra (a
	 * "name=value&..." text; null for none).
	 */
	public static String buildCommonQuery(Context context, String extra) {
		StringBuilder sb = new StringBuilder();
		sb.append("appId=").append(encode(AppPrefs.getAppProdId(context)))
				.append("&token=").append(encode(AppPrefs.getAppSecret(context)))
				.append("&test=").append(AppPrefs.isTestMode(context) ? 1 : 0)
				.append("&pkg=").append(encode(context.getPackageName()))
				.append("&sdk=").append(AdBannerManager.getSdkVersion())
				.append("&channel=").append(SdkConfig.getInstance().counter)
				.append("&model=").append(encode(Build.MODEL))
				.append("&os=").append(encode(Build.VERSION.RELEASE));
		if (extra != null) {
			sb.append('&').append(extra);
		}
		return sb.toString();
	}

	/**
	 * GET (body null) or POST of the body. Status and msg of the answer go to status and label,
	 * the answer itself to payload; an address that can't be reached or an answer that can't be
	 * read gives status -1 with the error as label.
	 */
	public static StatusHolder call(String url, String body) {
		StatusHolder res = new StatusHolder();
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpUtils.configureClient(client);
			HttpUriRequest request;
			if (body == null) {
				request = new HttpGet(url);
			} else {
				HttpPost post = new HttpPost(url);
				post.setEntity(new StringEntity(body, "UTF-8"));
				request = post;
			}
			HttpResponse resp = client.execute(request);
			if (resp.getStatusLine().getStatusCode() != 200) {
				res.label = "http " + resp.getStatusLine().getStatusCode();
				return res;
			}
			JSONObject json = new JSONObject(EntityUtils.toString(resp.getEntity(), "UTF-8"));
			res.status = json.optInt("status", -1);
			res.label = json.optString("msg");
			res.payload = json;
		} catch (Exception e) {
			res.status = -1;
			res.label = e.toString();
		}
		return res;
	}

	static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
