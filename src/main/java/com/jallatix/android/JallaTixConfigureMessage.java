/*
 * Builds the HTTP POST that fetches configuration and pairs it with JallaTixConfigureRunnable,
 * which executes it.
 */
package com.jallatix.android;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

class JallaTixConfigureMessage extends JallaTixReqMessage {

	public JallaTixConfigureMessage(){
		
	}
	
	@Override
	public HttpRequestBase createHttpRequest() {
		HttpPost httpPost = null;
		try {
			httpPost = new HttpPost(JallaTixConfigureModule.getInstance().getSVRUrl("cfgsvr"));

			httpPost.setHeader("Connection", "close");
			// The Host header is overridden only outside test mode; isTestMode starts as true, so
			// until it is changed the header comes from the URL.
			if (false == JallaTixEnviroment.isTestMode) {
				httpPost.setHeader("Host", "config.vendor-a.example");
			}
			
			httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("key", JallaTixAppInfo.publisherID);
			jsonObj.put("c", "mobi");
			
			// The body is a compact JSON string such as {"key":<publisherID>,"c":"mobi"}, sent
			// under a form-urlencoded Content-Type.
			httpPost.setEntity(new StringEntity(jsonObj.toString()));
			return httpPost;

		} catch (UnsupportedEncodingException e) {
		} catch (JSONException e) {
		}

		// Reached only when building the entity or the JSON throws; the caller then gets null
		// instead of a request.
		return null;
	}

	@Override
	public Runnable createMessageRunnable() {
		return new JallaTixConfigureRunnable(this);
	}

}
