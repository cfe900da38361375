/*
 * Sends a message's HTTP request on a new AndroidHttpClient and copies the status code and body
 * bytes into msg.result. The client is closed and the message callback is notified in every case.
 */
package com.jallatix.android.agg.track;

import android.net.http.AndroidHttpClient;

import com.jallatix.android.JallaTixMessage;
import com.jallatix.android.JallaTixRunnable;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class AdSageAggConfigRunnable extends JallaTixRunnable {
	protected AdSageAggConfigRunnable(JallaTixMessage msg) {
		super(msg);
	}
	
	public void run() {
		AndroidHttpClient client = null;
		try {
			client = AndroidHttpClient.newInstance(
					"JallatixMediator");
			HttpResponse response = null;
			response = client.execute(msg.createHttpRequest());
			// When no response or status line arrives, StatusCode and ResponseBody are never set,
			// so callbacks must check that they are present.
			if(response != null && response.getStatusLine() != null){
				msg.result.putInt("StatusCode", response.getStatusLine().getStatusCode());
				msg.result.putByteArray("ResponseBody", EntityUtils.toByteArray(response.getEntity()));
			}
		} catch (Exception e) {
		}catch(Error e){
		}finally{
			if (client != null){
				client.close();
			}
			if(msg.callback != null){
				msg.callback.onJallaTixMessageFinish(msg);
			}
		}
		super.run();
	}
}
