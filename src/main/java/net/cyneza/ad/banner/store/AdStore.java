package net.cyneza.ad.banner.store;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;

import net.cyneza.ad.banner.model.AdSchedule;
import net.cyneza.ad.banner.request.InstallTracker;
import net.cyneza.ad.banner.service.BannerLog;
import net.cyneza.ad.banner.service.SdkConfig;

/**
 * The apps offered for install (mcpa clicks). Adding one starts its download and watches for its
 * install, which InstallReceiver reports to install.InstallReceiver2.
 */
public class AdStore {
	private static final String TAG = "----->" == null ? "MyAdStore" : "----->";

	private static AdStore instance = null;

	private ArrayList<AdItem> items = new ArrayList<AdItem>();

	public static final synchronized AdStore getInstance() {
		if (instance == null) {
			instance = new AdStore();
		}
		return instance;
	}

	private AdStore() {
	}

	public synchronized boolean contains(String packageName, String appVersion) {
		return find(packageName, appVersion) != null;
	}

	public synchronized void setMark(String packageName, String appVersion, int mark) {
		AdItem item = find(packageName, appVersion);
		if (item != null) {
			item.mark = mark;
		}
	}

	public synchronized void add(AdItem item) {
		items.add(item);
		Context context = SdkConfig.getInstance().getAppContext();
		AdSchedule schedule = new AdSchedule();
		schedule.ad = item;
		schedule.startDate = new Date();
		SdkConfig.getInstance().cache.put(item.packageName, schedule);
		InstallTracker.registerInstallReceiver(context, item.packageName);
		BannerLog.logError(TAG, "[MyAdStore] add() download " + item.downloadUrl);
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.downloadUrl));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private AdItem find(String packageName, String appVersion) {
		for (AdItem item : items) {
			if (item.packageName != null && item.packageName.equals(packageName)
					&& (item.appVersion == null ? appVersion == null : item.appVersion.equals(appVersion))) {
				return item;
			}
		}
		return null;
	}
}
