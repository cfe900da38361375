/*
 * Builds the POST sent to the configuration server. The URL comes from the configure module's
 * "cfgsvr" entry, and the body is a JSON object with the publisher ID under "key" and "mobi" under
 * "c". If the body can't be built, createHttpRequest returns null instead of throwing.
 * createMessageRunnable pairs the request with ConfigRequestRunnable, which sends it.
 */
package com.jallatix.android;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

final class ConfigRequest extends JallaTixReqMessage
{
	public ConfigRequest()
	{
		super();
	}

	@Override
	public final HttpRequestBase createHttpRequest()
	{
		HttpRequestBase request = null;

		try
		{
			JallaTixConfigureModule configModule = JallaTixConfigureModule.getInstance();

			String cfgsvr = configModule.getSVRUrl("cfgsvr");

			HttpPost configRequest = new HttpPost(cfgsvr);
			configRequest.setHeader("Connection", "close");

			// The fixed Host header is left out when the environment flag asks to skip it.
			if (!JallaTixEnviroment.skipHostHeader)
			{
				configRequest.setHeader("Host", "config.ad-service.example");
			}
			configRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
			JSONObject json = new JSONObject();
			json.put("key", JallaTixAppInfo.publisherID);
			json.put("c", "mobi");
			StringEntity se = new StringEntity(json.toString());

			configRequest.setEntity(se);

			request = configRequest;

		}
		catch (UnsupportedEncodingException e)
		{
			request = null;
		}
		catch (JSONException e)
		{
			request = null;
		}
		return request;
	}

	@Override
	public final Runnable createMessageRunnable()
	{
		ConfigRequestRunnable runnable = new ConfigRequestRunnable(this);
		return runnable;
	}
}
