/*
 * Executes the request built by RequestData on an AndroidHttpClient and stores the status code and
 * raw body bytes in request.result. The finally block closes the client and notifies the callback
 * even when execution threw, in which case those result keys are simply not set.
 */
package com.jallatix.android;

import android.net.http.AndroidHttpClient;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

final class HttpRequestTask extends MessageTask {
	
	HttpRequestTask(RequestData request) {
		super(request);
	}

	@Override
	public final void run() {
		AndroidHttpClient httpClient = AndroidHttpClient.newInstance("JallaTixSDK");
		try {
			HttpResponse httpResponse = httpClient.execute(request.createHttpRequest());
			request.result.putInt("StatusCode", httpResponse.getStatusLine().getStatusCode());
			request.result.putByteArray("ResponseBody", EntityUtils.toByteArray(httpResponse.getEntity()));
		} catch (Exception e) {
		} finally {
			if (httpClient != null) {
				httpClient.close();
			}
			if (request.callback != null) {
				request.callback.onJallaTixMessageFinish(request);
			}
		}
        super.run();
	}

}
