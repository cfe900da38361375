/*
 * Runs an AdFetcher fetch when the network is available, and marks the app as activated in
 * AppPrefs when the fetch returns status 0.
 */
package net.cyneza.ad.banner.request;

import android.content.Context;
import android.os.Bundle;

import net.cyneza.ad.banner.service.AppPrefs;
import net.cyneza.ad.banner.service.NetworkChecker;

public class FetchTask extends BaseTask {

	public FetchTask(Context ctx, Bundle arg) {
		super(arg);
		context = ctx;
	}

	@Override
	protected StatusHolder work() {
		{
			NetworkChecker nc = new NetworkChecker(context);
			// Status -2 when offline, the same code the other tasks use.
			if (!nc.isNetworkAvailable()) {
				StatusHolder res = new StatusHolder();
				res.status = -2;
				return res;
			}
		}
		AdFetcher f = new AdFetcher(context);
		// The result is read without a null check, so fetch must return an object.
		StatusHolder res = f.fetch();
		if (res.status == 0) {
			AppPrefs.setActived(context, true);
		}
		return res;
	}

}
