package net.cyneza.ad.banner.tracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import net.cyneza.ad.banner.AdBannerManager;
import net.cyneza.ad.banner.SignatureUtil;
import net.cyneza.ad.banner.model.BannerRecord;
import net.cyneza.ad.banner.model.RecordManager;
import net.cyneza.ad.banner.request.ApiRequest;
import net.cyneza.ad.banner.request.StatusHolder;
import net.cyneza.ad.banner.request.UrlBuilder;
import net.cyneza.ad.banner.service.AppPrefs;
import net.cyneza.ad.banner.service.BannerLog;

/**
 * Sends the install records that RecordManager holds, on a thread of its own; the records the
 * server took (status 0) are dropped, the others wait for the next dispatch.
 */
public class LogDispatcher {
	private static final String TAG = "----->" == null ? "MyLogDispatcher" : "----->";

	private static LogDispatcher instance = null;

	public static final synchronized LogDispatcher getInstance() {
		if (instance == null) {
			instance = new LogDispatcher();
		}
		return instance;
	}

	private LogDispatcher() {
	}

	public void dispatch(final Context context) {
		final ArrayList<BannerRecord> records;
		synchronized (RecordManager.getInstance().records) {
			records = new ArrayList<BannerRecord>(RecordManager.getInstance().records);
		}
		if (records.size() == 0) {
			return;
		}
		new Thread() {
			public void run() {
				String appId = AppPrefs.getAppProdId(context);
				String now = String.valueOf(new Date().getTime());
				JSONArray list = new JSONArray();
				try {
					for (BannerRecord r : records) {
						JSONObject o = new JSONObject();
						o.put("id", r.adKey);
						o.put("key", r.title);
						o.put("start", r.startDate.getTime());
						o.put("end", r.endDate.getTime());
						o.put("sign", SignatureUtil.createSignatureAlt(appId, context.getPackageName(), r.adKey,
								r.startDate, r.endDate, now, AdBannerManager.getSdkVersion()));
						list.put(o);
					}
				} catch (Exception e) {
					return;
				}
				StatusHolder res = ApiRequest.call(UrlBuilder.getEntry3Url() + "?"
						+ ApiRequest.buildCommonQuery(context, "time=" + now), list.toString());
				if (res.status == 0) {
					synchronized (RecordManager.getInstance().records) {
						RecordManager.getInstance().records.removeAll(records);
					}
				} else {
					BannerLog.logDebug(TAG, "[MyLogDispatcher] dispatch() failed: " + res.label);
				}
			}
		}.start();
	}
}
