/*
 * Performs one domain-configuration HTTP request and stores the status code and body in the
 * message's result.
 */
package com.jallatix.android;

import android.net.http.AndroidHttpClient;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

/**
 * 域名配置通讯电文真正执行者
 * 
 */
final class ConfigDomainRequest extends JallaTixRunnable {

	ConfigDomainRequest(JallaTixConfigureDomainMessage msg) {
		super(msg);
	}

	public void run() {
		AndroidHttpClient httpClient = AndroidHttpClient
				.newInstance("JallaTixSDK");
		HttpResponse response = null;
		try {
			// Connection setup may take up to 10 seconds and each socket read up to 5 seconds.
			httpClient.getParams().setParameter("http.connection.timeout",
					10000);
			httpClient.getParams()
					.setParameter("http.socket.timeout", 5000);

			HttpUriRequest method = ((JallaTixConfigureDomainMessage) msg)
					.createHttpRequest();
			response = httpClient.execute(method);
			msg.result.putInt("StatusCode", response.getStatusLine()
					.getStatusCode());
			msg.result.putByteArray("ResponseBody",
					EntityUtils.toByteArray(response.getEntity()));
		} catch (Exception e) {
		} finally {
			// Exceptions above are dropped, leaving StatusCode and ResponseBody unset. This block
			// still closes the client and notifies any set callback, so the slot hears back on
			// every outcome.
			if (null != httpClient) {
				httpClient.close();
			}
			if (null != msg.callback) {
				msg.callback.onJallaTixMessageFinish(msg);
			}
		}
		super.run();
	}
}
