package com.jallatix.android;

import android.net.http.AndroidHttpClient;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Runs a request message: its StatusCode and ResponseBody go into result, and the callback hears
 * of it whether the request succeeded or not.
 */
class RequestRunnable extends JallaTixRunnable {

	RequestRunnable(JallaTixReqMessage msg) {
		super(msg);
	}

	@Override
	public void run() {
		AndroidHttpClient client = AndroidHttpClient.newInstance("JallaTixSDK");
		try {
			HttpResponse response = client.execute(msg.createHttpRequest());
			msg.result.putInt("StatusCode", response.getStatusLine().getStatusCode());
			msg.result.putByteArray("ResponseBody", EntityUtils.toByteArray(response.getEntity()));
		} catch (Exception e) {
			msg.result.putString("ErrorText", e.getLocalizedMessage());
		} finally {
			client.close();
			if (msg.callback != null) {
				msg.callback.onJallaTixMessageFinish(msg);
			}
		}
		super.run();
	}
}
