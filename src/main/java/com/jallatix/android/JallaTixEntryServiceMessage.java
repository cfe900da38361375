/*
 * A request message whose body is the "request_data" param, sent as a form-encoded POST to the
 * entry service. createMessageRunnable hands it to JallaTixEntryServiceRunnble, which executes the
 * request.
 */
package com.jallatix.android;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;

public class JallaTixEntryServiceMessage extends JallaTixReqMessage {

	@Override
	public Runnable createMessageRunnable() {
		return new JallaTixEntryServiceRunnble(this);
	}

	/**
	 * On failure it logs the error and returns whatever was built: null if HttpPost itself failed,
	 * or a request without a body if the entity failed.
	 */
	@Override
	public HttpRequestBase createHttpRequest() throws IOException,
			NoSuchAlgorithmException, InvalidKeyException {

		HttpPost request = null;
		try {
			request = new HttpPost(
					"http://entry.sdk-ads.example/d/");
			request.setHeader("Connection", "close");
			request.setHeader("Content-Type",
					"application/x-www-form-urlencoded");
			HttpEntity res_entity = new StringEntity(
					params.getString("request_data"));
			request.setEntity(res_entity);
		} catch (Exception e) {
			JallaTixLog.e(this.getClass(), "createHttpRequest " + e);
		}
		return request;

	}
}
