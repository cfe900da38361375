/*
 * Performs one TrackFileMessage request with a fresh Apache HttpClient and stores the HTTP status
 * in the message's result as StatusCode.
 */
package com.jallatix.android;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

final class TrackFileRequestRunnable extends MessageTask {
	TrackFileRequestRunnable(TrackFileMessage message) {
		super(message);
	}

	@Override
	public final void run() {
		try {
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https",
					new HttpsSocketFactory(), 443));
			HttpParams params = new BasicHttpParams();
			// Connection and socket timeouts are 5000 ms each.
			params.setParameter("http.connection.timeout", 5000);
			params.setParameter("http.socket.timeout", 5000);
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			// A single-connection manager fits the one request this local client makes.
			ClientConnectionManager cm = new SingleClientConnManager(params,
					schemeRegistry);
			HttpClient httpClient = new DefaultHttpClient(cm, params);
			HttpResponse response = httpClient.execute(message.createHttpRequest());

			// Only reached when a response arrives. Any exception skips this step, leaving
			// StatusCode unset, so the receiver treats the request as failed.
			message.result.putInt("StatusCode", response.getStatusLine().getStatusCode());

		} catch (Exception e) {
			// 请求失败时稍作等待
			try {
				// Waits one second after a failure before reporting, which spaces out the
				// immediate resubmits from the retry logic.
				Thread.sleep(1000, 0);
			} catch (InterruptedException e1) {
			}
		} finally {
			// Because this runs in finally, the callback fires whether the request succeeded or
			// threw.
			if (message.callback != null)
				message.callback.onJallaTixMessageFinish(message);
		}

		super.run();
	}
}
