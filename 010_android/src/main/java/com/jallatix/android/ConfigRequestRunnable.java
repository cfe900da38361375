/*
 * Sends one ConfigRequest on a fresh client and stores the status code and raw body bytes in the
 * message's result.
 */
package com.jallatix.android;

import android.net.http.AndroidHttpClient;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;

final class ConfigRequestRunnable extends JallaTixRunnable {

	ConfigRequestRunnable(ConfigRequest msg) {
		super(msg);
	}

	@Override
	public final void run() {

		AndroidHttpClient androidHttpClient = AndroidHttpClient.newInstance("JallaTixSDK");

		try {

			HttpRequestBase httpRequest = null;
			HttpResponse httpResponse = null;

			httpRequest = msg.createHttpRequest();

			httpResponse = androidHttpClient.execute(httpRequest);

			int requestResult = httpResponse.getStatusLine().getStatusCode();

			msg.result.putInt("StatusCode", requestResult);
			msg.result.putByteArray("ResponseBody", EntityUtils.toByteArray(httpResponse.getEntity()));

		} catch (Exception e) {

		} finally {

			if (androidHttpClient != null) {
				// Each run closes its own client, so no client is reused across requests.
				androidHttpClient.close();
			}

			// Runs in finally so the callback fires even after a failure, in which case result may
			// lack the status and body.
			if (msg.callback != null)
				msg.callback.onJallaTixMessageFinish(msg);
		}

		super.run();
	}
}
