/*
 * Requests a number of forms of a given width and height, stores the returned ones in FormBucket,
 * and notifies the first observer passed in the bundle. Before storing, the bucket is pruned of
 * forms that are not ready. On success the observer is handed to ReportFacade.process; on failure
 * it receives onFormFailed with the request's status and label.
 */
package net.cyneza.ad.banner.request;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import net.cyneza.ad.banner.form.Form;
import net.cyneza.ad.banner.form.FormBucket;
import net.cyneza.ad.banner.form.FormObserver;
import net.cyneza.ad.banner.form.ReportFacade;
import net.cyneza.ad.banner.service.BannerLog;
import net.cyneza.ad.banner.service.NetworkChecker;

public class FormRequestTask extends BaseTask {
	private static final String TAG = "----->" == null ? "MyTaskRequestForms" : "----->";

	public FormRequestTask(Context ctx, Bundle arg) {
		super(arg);
		context = ctx;
		// bundle was just set from arg, so both reads use the same Bundle.
		amount = bundle.getInt("amount");
		width = arg.getInt("width");
		height = arg.getInt("height");
		// Only the first observer of the list stored under "observer" is used.
		ArrayList<FormObserver> observers = (ArrayList<FormObserver>) arg.getSerializable("observer");
		if (observers != null && observers.size() > 0) {
			observer = observers.get(0);
		}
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
		FormsRequest r = new FormsRequest(context, amount, width, height);
		StatusHolder res = r.execute();
		// success becomes true only if putForms stores at least one new form; the pruning of forms
		// that are not ready runs first, even when the request failed.
		boolean success = false;

		// remove forms that are not ready
		FormBucket.getInstance().removeInvalid();

		// On status 0 the payload is expected to be a list of Form.
		if (res != null && res.status == 0 && res.payload != null) {
			ArrayList<Form> forms = (ArrayList<Form>) res.payload;
			if (forms != null && forms.size() > 0) {
				success = FormBucket.getInstance().putForms(forms);
				if (success && observer != null) {
					ReportFacade.process(observer);
				}
			}
		}
		// Failure covers a request error, an empty list, or putForms storing nothing new.
		if (!success) {
			BannerLog.logError(TAG, "[MyTaskRequestForms] failed");
			if (observer != null) {
				observer.onFormFailed(res.status, res.label);
			}
		}
		// Always null, which makes TaskQueue.onResult clear the queue and keeps deliverResult from
		// re-queuing.
		return null;
	}

	private FormObserver observer = null;
	private int amount = 0;
	private int width = 0;
	private int height = 0;

}
