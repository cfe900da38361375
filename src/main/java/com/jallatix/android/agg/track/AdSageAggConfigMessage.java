/*
 * Builds a POST request to the server URL configured under "cfgsvr". The request body is a JSON
 * object holding the publish id and the requested config type. Execution is handed to
 * AdSageAggConfigRunnable, which sends this request and stores the status and body in the message
 * result.
 */
package com.jallatix.android.agg.track;

import com.jallatix.android.JallaTixConfigureModule;
import com.jallatix.android.JallaTixReqMessage;
import com.jallatix.android.agg.utils.AdSageAggConstants;
import com.jallatix.android.agg.utils.AdSageAggUtils;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EncodingUtils;

public class AdSageAggConfigMessage extends JallaTixReqMessage {

	@Override
	public HttpRequestBase createHttpRequest() throws IOException,
			NoSuchAlgorithmException, InvalidKeyException {
		HttpPost conn = new HttpPost(JallaTixConfigureModule.getInstance().getSVRUrl("cfgsvr"));
		conn.setHeader("Connection", "close");
		conn.setHeader("Content-Type", "application/x-www-form-urlencoded");
		
		String type = AdSageAggUtils.nvl(params.getString("AdSage_Key_Config_Type"));
		// For a config type of "x", the body is {"key":"<Publish_Id>","c":"x"}. The type is placed
		// between the quotes exactly as given.
		String content = "{\"key\":\"" + AdSageAggConstants.Publish_Id + "\",\"c\":\"" + type + "\"}";
		byte[] b = EncodingUtils.getBytes(content, "UTF-8");
		ByteArrayEntity entity = new ByteArrayEntity(b);
		conn.setEntity(entity);
		return conn;
	}

	@Override
	public Runnable createMessageRunnable() {
		// Pairs this message with the runnable that calls createHttpRequest and fills msg.result
		// from the response.
		return new AdSageAggConfigRunnable(this);
	}
}
