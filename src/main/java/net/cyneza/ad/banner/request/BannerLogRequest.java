package net.cyneza.ad.banner.request;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import net.cyneza.ad.banner.AdBannerManager;
import net.cyneza.ad.banner.SignatureUtil;
import net.cyneza.ad.banner.form.FormRecord2;
import net.cyneza.ad.banner.service.AppPrefs;

/**
 * Sends the show records (form.FormRecord2, oldest first). On status 0 the payload is the number
 * of records the server took ("amount"), which CommitLogTask removes.
 */
public class BannerLogRequest {

	private Context context;
	private ArrayList reports;

	public BannerLogRequest(Context ctx, ArrayList reports) {
		context = ctx;
		this.reports = reports;
	}

	public StatusHolder execute() {
		String appId = AppPrefs.getAppProdId(context);
		String now = String.valueOf(new Date().getTime());
		JSONArray list = new JSONArray();
		try {
			for (int i = 0; i < reports.size(); i++) {
				FormRecord2 r = (FormRecord2) reports.get(i);
				JSONObject o = new JSONObject();
				o.put("id", r.reportId);
				o.put("type", r.adType);
				o.put("start", r.startTime.getTime());
				o.put("end", r.endTime.getTime());
				o.put("sign", SignatureUtil.createSignature(appId, context.getPackageName(), r.reportId,
						r.startTime, r.endTime, now, AdBannerManager.getSdkVersion()));
				list.put(o);
			}
		} catch (Exception e) {
			StatusHolder res = new StatusHolder();
			res.label = e.toString();
			return res;
		}
		StatusHolder res = ApiRequest.call(UrlBuilder.getEntry11Url() + "?"
				+ ApiRequest.buildCommonQuery(context, "time=" + now), list.toString());
		if (res.status == 0) {
			res.payload = Integer.valueOf(((JSONObject) res.payload).optInt("amount", list.length()));
		}
		return res;
	}
}
