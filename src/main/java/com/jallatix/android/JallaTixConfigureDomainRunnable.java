/*
 * Performs the HTTP request for a domain-configuration message and stores the status code and body
 * bytes in the message's result bundle. Connecting may take 10 seconds and each read 5 seconds.
 * Failures are swallowed, so the result may lack both keys, but the finally block still closes the
 * client and invokes the message callback before the base run executes.
 */
package com.jallatix.android;

import android.net.http.AndroidHttpClient;

import org.apache.http.HttpResponse;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

class JallaTixConfigureDomainRunnable extends JallaTixRunnable {

	JallaTixConfigureDomainRunnable(JallaTixConfigureDomainMessage message) {
		super(message);
	}

	@Override
	public void run() {
		AndroidHttpClient client = AndroidHttpClient
				.newInstance("JallaTixSDK");
		HttpResponse resopnse = null;
		try {
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					5000);
			resopnse = client.execute(msg.createHttpRequest());
			msg.result.putInt("StatusCode", resopnse.getStatusLine()
					.getStatusCode());
			msg.result.putByteArray("ResponseBody",
					EntityUtils.toByteArray(resopnse.getEntity()));

		} catch (Exception ex) {

		} finally {
			if (client != null) {
				client.close();
				client = null;
			}
			if (msg.callback != null) {
				msg.callback.onJallaTixMessageFinish(msg);
			}
		}
		super.run();
	}
}
