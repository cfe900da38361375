/*
 * Uploads collected reports through BannerLogRequest when the network is available. On success, it
 * passes the number of reports the request reports as committed to ReportCollector.remove2.
 */
package net.cyneza.ad.banner.request;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import net.cyneza.ad.banner.form.ReportCollector;
import net.cyneza.ad.banner.service.BannerLog;
import net.cyneza.ad.banner.service.NetworkChecker;

public class CommitLogTask extends BaseTask {
	private static final String TAG = "----->" == null ? "MyTaskCommitLog" : "----->";

	public CommitLogTask(Context ctx, Bundle arg) {
		super(arg);
		context = ctx;
	}

	@Override
	protected StatusHolder work() {
		BannerLog.logError(TAG, "[MyTaskCommitLog] doInBackground(),enter");
		{
			NetworkChecker nc = new NetworkChecker(context);
			// Status -2 is neither 0 nor 20004, so under TaskQueue it clears the rest of the
			// queue.
			if (!nc.isNetworkAvailable()) {
				StatusHolder res = new StatusHolder();
				res.status = -2;
				return res;
			}
		}
		ArrayList reports = ReportCollector.getInstance().getReports();
		if (reports.size() > 0) {
			BannerLogRequest r = new BannerLogRequest(context, reports);
			// On status 0 the payload is cast to an Integer count; a count of 0 or a null payload
			// removes nothing.
			StatusHolder res = r.execute();
			if (res != null && res.status == 0) {
				int amount = 0;
				if (res.payload != null) {
					amount = ((Integer) res.payload).intValue();
				}
				if (amount > 0) {
					BannerLog.logError(TAG,
							"[MyTaskCommitLog] run(),commitAmount success : "
									+ amount);
					ReportCollector.getInstance().remove2(amount);
				}
			} else {
				BannerLog.logDebug(TAG,
						"[MyTaskCommitLog] doInBackground(),failed");
			}
			return res;
		}
		// With no reports, a fresh StatusHolder with its default fields is returned.
		return new StatusHolder();
	}
}
