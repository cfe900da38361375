/*
 * Sends one HTTP request built by the domain-configuration message, with a 10 s connect and 5 s
 * read timeout. It stores the status code and body in the message's result bundle, closes the
 * client, and notifies the message's callback. It then falls through to the base task's run.
 */
package com.jallatix.android;

import android.net.http.AndroidHttpClient;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

final class DomainConfigTask extends MessageTask {

	DomainConfigTask(JallaTixConfigureDomainMessage message) {
		super(message);
	}
	
	@Override
	public final void run() {
		AndroidHttpClient httpClient = AndroidHttpClient.newInstance("JallaTixSDK");
		try {
			 
			 httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
			 httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 5000);

			 HttpUriRequest request = message.createHttpRequest();

			 HttpResponse response = httpClient.execute(request);
			 
			 // These keys are written only on success, because any exception skips them. A
			 // callback may therefore find StatusCode or ResponseBody absent.
			 message.result.putInt("StatusCode", response.getStatusLine().getStatusCode());
			 message.result.putByteArray("ResponseBody", EntityUtils.toByteArray(response.getEntity()));
		} catch (Exception e) {
			
		} finally {
			if (httpClient != null) {
				httpClient.close();
			}
			
			// The callback fires in the finally block, before super.run(). It fires whether or not
			// the request succeeded.
			if (message.callback != null) {
				message.callback.onJallaTixMessageFinish(message);
			}
		}
		
		super.run();
	}
}
