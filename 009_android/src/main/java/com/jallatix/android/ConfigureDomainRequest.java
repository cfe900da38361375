/*
 * Performs one blocking HTTP exchange for a configure-domain message, using a 10-second connect
 * timeout and a 5-second read timeout. It then reports the finished message to its callback and
 * calls the base run.
 */
package com.jallatix.android;

import android.net.http.AndroidHttpClient;

import org.apache.http.HttpResponse;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/*
 * Sends the configure-domain request and stores status code and body in the message result.
 */
final class ConfigureDomainRequest extends MessageTask {
    ConfigureDomainRequest(final JallaTixConfigureDomainMessage message) {
		super(message);
	}

	@Override
	public final void run() {
		AndroidHttpClient client = AndroidHttpClient.newInstance("JallaTixSDK");
		try {
			client.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT,
					10000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					5000);
			HttpResponse response = client.execute(message.createHttpRequest());
			message.result.putInt(
					"StatusCode",
					response.getStatusLine().getStatusCode());
			message.result.putByteArray(
					"ResponseBody",
					EntityUtils.toByteArray(response.getEntity()));
		} catch (final Exception e) {
		} finally {
			client.close();
			// This runs from finally, so the callback fires after both success and failure, and
			// always after the client is closed.
			if (message.callback != null) {
				message.callback.onJallaTixMessageFinish(message);
			}
		}
		// Runs only after the callback has been notified.
		super.run();
	}	
}
