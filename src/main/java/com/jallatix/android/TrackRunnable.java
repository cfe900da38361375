package com.jallatix.android;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * Sends one track message and records only its status code.
 */
final class TrackRunnable extends JallaTixRunnable {
	TrackRunnable(JallaTixTrackMessage jallaTixTrackMessage) {
		super(jallaTixTrackMessage);
	}

	@Override
	public final void run() {
		SingleClientConnManager cm = null;
		try {
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http",PlainSocketFactory.getSocketFactory(),80));
			schemeRegistry.register(new Scheme("https",new TlsSocketFactory(),443));
			HttpParams params = new BasicHttpParams();
			params.setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 5000);
			params.setParameter(HttpConnectionParams.SO_TIMEOUT, 5000);
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			cm = new SingleClientConnManager(params,schemeRegistry);
			DefaultHttpClient client = new DefaultHttpClient(cm,params);
			HttpResponse response = client.execute(msg.createHttpRequest());
			int code = response.getStatusLine().getStatusCode();
			msg.result.putInt("StatusCode", code);
		} catch(Exception e) {
			try {
				Thread.sleep(1000,0);
			} catch (InterruptedException e1) { }
		} finally {
			if(cm != null) {
				cm.shutdown();
			}
			// The callback runs on success and failure alike.
			if(msg.callback != null) {
				msg.callback.onJallaTixMessageFinish(msg);
			}
		}
		super.run();
	}
}
