/*
 * Stand-in for the Fractalist ad SDK (com.fractalist.sdk): not the real SDK; only the members that
 * the aggregator's Adapter19 calls, plus what its parts need of each other. Its banner view shows
 * a plain placeholder ad; the manager then tells the registered status listeners on the main
 * thread that the ad was received and shown, or that it failed when no publisher id is given.
 */
package com.fractalist.sdk.ad.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fractalist.sdk.ad.FtadSdk;
import com.fractalist.sdk.ad.view.FtadBannerView;

import java.util.ArrayList;
import java.util.List;

public class FtadManager {

	private final List<FtadBannerView> needers = new ArrayList<FtadBannerView>();
	private String publisherId;

	public FtadManager(Context context) {
	}

	public void setPublisherId(String publisherId) {
		this.publisherId = publisherId;
	}

	public void setDownloadInterval(int seconds) {
	}

	public void addFtadNeeder(FtadBannerView banner) {
		needers.add(banner);
	}

	public void start() {
		final boolean received = publisherId != null && publisherId.length() > 0;
		for (final FtadBannerView banner : needers) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					FtadSdk.notifyAdResult(banner.getAdIdentify(), received);
				}
			});
		}
	}
}
