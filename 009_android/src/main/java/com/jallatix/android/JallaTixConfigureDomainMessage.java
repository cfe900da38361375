package com.jallatix.android;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class JallaTixConfigureDomainMessage extends JallaTixReqMessage {

	public JallaTixConfigureDomainMessage() {
		super();
	}

	@Override
	public HttpRequestBase createHttpRequest() {
		HttpPost post = null;
		try {
			post = new HttpPost(this.params.getString("cfgurl"));
			post.setHeader("Connection", "close");
			post.setHeader("Content-Type", "application/x-www-form-urlencoded");
			JSONObject json = new JSONObject();
			json.put("key", "YOUR_REQUEST_KEY");
			json.put("c", "svrinfo");
			if (this.params.getBoolean("isupdate")) {
				json.put("f", "version");
			}
			StringEntity entity = new StringEntity(json.toString());
			post.setEntity(entity);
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
		return post;
	}

	@Override
	public Runnable createMessageRunnable() {
		return new ConfigureDomainRequest(this);
	}
}
