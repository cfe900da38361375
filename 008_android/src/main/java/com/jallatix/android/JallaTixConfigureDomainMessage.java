/*
 * Builds the HTTP POST that fetches server domain info for the action's "cfgurl" parameter, with a
 * JSON body naming the "svrinfo" command. Any exception while building returns null instead of a
 * request. createMessageRunnable hands this message to ConfigDomainRequest to run.
 */
package com.jallatix.android;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class JallaTixConfigureDomainMessage extends JallaTixReqMessage {

	@Override
	public HttpRequestBase createHttpRequest() {
		HttpPost httpPost = null;
		try {
			HttpEntity requestEntity;
			httpPost = new HttpPost(params.getString("cfgurl"));
			httpPost.setHeader("Connection", "close");
			httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
			JSONObject jo = new JSONObject();
			jo.put("key", "abcdefghijklmnopqrstuvwxyz012345");
			jo.put("c", "svrinfo");
			// Adds f=version only when isupdate is true. DomainTask and the error retry set it
			// true, and the follow-up after a version change sets it false.
			if(params.getBoolean("isupdate"))
				jo.put("f", "version");
			// The body is the JSON text itself, not form-encoded pairs.
			requestEntity = new StringEntity(jo.toString());
			httpPost.setEntity(requestEntity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return httpPost;
	}

	@Override
	public Runnable createMessageRunnable() {
		return new ConfigDomainRequest(this);
	}

}
