/*
 * Runs an entry-service message once: builds its request, executes it with a fresh
 * AndroidHttpClient, and stores "StatusCode" and "ResponseBody" in the message result. The client
 * is then closed and the message callback notified, so the callback must tolerate missing keys.
 */
package com.jallatix.android;

import android.net.http.AndroidHttpClient;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;

public class JallaTixEntryServiceRunnble extends JallaTixRunnable {

	protected JallaTixEntryServiceRunnble(JallaTixMessage msg) {
		super(msg);
	}

	@Override
	public void run() {
		AndroidHttpClient client = AndroidHttpClient
				.newInstance("JallaTixSDK");
		try {
			HttpRequestBase request = null;
			request = msg.createHttpRequest();

			HttpResponse resp = client.execute(request);
			msg.result.putInt("StatusCode", resp.getStatusLine()
					.getStatusCode());
			msg.result.putString("ResponseBody", EntityUtils.toString(
					resp.getEntity(), "UTF-8"));

		} catch (Exception e) {
		} finally {
			if (client != null) {
				client.close();
			}

			if (msg.callback != null) {
				msg.callback.onJallaTixMessageFinish(msg);
			}
		}
		super.run();
	}

}
