/*
 * Builds the HTTP POST that asks a configuration server for its domain information, and supplies
 * the runnable that carries it out. The URL comes from the "cfgurl" param set by the caller, and
 * the body is the JSON text of a small object.
 */
package com.jallatix.android;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class JallaTixConfigureDomainMessage  extends JallaTixReqMessage{
	@Override
	public HttpRequestBase createHttpRequest() {
		HttpPost httpRequest = null;
		try {
			// create the HttpPost object
			httpRequest = new HttpPost(params.getString("cfgurl"));

			// setup headers
			httpRequest.setHeader("Connection", "close");
			httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");

			// create parameters
			JSONObject jsonBody = new JSONObject();
			jsonBody.put("key", "YOUR_CONFIG_SERVICE_KEY");
			jsonBody.put("c", "svrinfo");
			
			// When "isupdate" is true the body also carries "f":"version". The domain module sets
			// it true for its periodic and retry requests and false for the follow-up fetch after
			// a version change.
			boolean isUpdate = params.getBoolean("isupdate");
			if (isUpdate) {
				jsonBody.put("f","version");	
			}

			httpRequest.setEntity(new StringEntity(jsonBody.toString()));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

			httpRequest = null;
		} catch (JSONException e) {
			e.printStackTrace();

			httpRequest = null;
		} catch (Exception e) {
			e.printStackTrace();
			
			httpRequest = null;
		} 
		
		return httpRequest;
	}
	
	@Override
	public Runnable createMessageRunnable() {
		// The returned runnable wraps this message.
		ConfigureDomainRunnable mr = new ConfigureDomainRunnable(this);
		return mr;
	}

	
}
