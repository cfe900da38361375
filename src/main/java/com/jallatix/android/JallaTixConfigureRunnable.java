/*
 * Runs a configure message: it executes the message's request with an AndroidHttpClient and
 * records the status code and raw body bytes in msg.result.
 */
package com.jallatix.android;

import android.net.http.AndroidHttpClient;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

class JallaTixConfigureRunnable extends JallaTixRunnable {

	JallaTixConfigureRunnable(JallaTixConfigureMessage msg) {
		super(msg);
	}
	
	@Override
	public void run() {
		
		AndroidHttpClient client = AndroidHttpClient.newInstance("JallaTixSDK");
		try{
			
			HttpResponse response = null;
			response = client.execute(msg.createHttpRequest());
		
			msg.result.putInt("StatusCode", response.getStatusLine().getStatusCode());
			msg.result.putByteArray("ResponseBody", EntityUtils.toByteArray(response.getEntity()));

			
		} catch(Exception e){
    	} finally{
    		if(client != null)
    			client.close();

    		// Because this sits in finally, the callback fires even when execution failed, and in
    		// that case result lacks StatusCode and ResponseBody.
    		if(msg.callback != null){
    			msg.callback.onJallaTixMessageFinish(msg);
    		}
    	}
		
		super.run();
	}

}
