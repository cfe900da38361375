/*
 * Sends ad requests and confirmations over HTTP with Apache HttpClient, and downloads resources as
 * byte arrays. sendAdRequeset and ReportMsg both go through postRequest, which posts the message's
 * binary body to a fixed endpoint with one-second timeouts. It returns null on an I/O error or on
 * any status other than 200. sendAdRequeset then parses the response body into a ResponseAdMsg,
 * and sendConfirm builds a GET URL from the message's binary string and uses three-second
 * timeouts. Each call creates its own client.
 */
package com.jallatix.android.ads.net;

import com.jallatix.android.ads.msg.IConfirmAdMsg;
import com.jallatix.android.ads.msg.IReqAdMsg;
import com.jallatix.android.ads.msg.IResAdMsg;
import com.jallatix.android.ads.msg.JallaTixUtility;
import com.jallatix.android.ads.msg.ResponseAdMsg;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

@SuppressWarnings("deprecation")
public final class RequesetHelper {

	HttpClient httpClient = null;

	/**
	 * Never returns null. When the post fails, the result is an unfilled ResponseAdMsg whose
	 * statusID is 0 and whose string getters return empty strings.
	 */
	public IResAdMsg sendAdRequeset(IReqAdMsg msg) {
		JallaTixUtility.DebugLog("RequestAd", msg.toString());
		HttpResponse response = postRequest(msg);
		
		IResAdMsg resMsg = new ResponseAdMsg();
		if (response == null) {
			return resMsg;
		}
		try {
			// fillByStream catches its own parse errors, so this catch mainly covers a failure in
			// getEntity or getContent.
			resMsg.fillByStream(response.getEntity().getContent());
		} catch (Throwable e) {
			JallaTixUtility.DebugLog("AdClientSDK", "get response stream error");
		}

		return resMsg;
	}
	
	public void ReportMsg(IReqAdMsg msg) {
		postRequest(msg);
	}

	/**
	 * Only logs the outcome of the request. Neither the status code nor any error reaches the
	 * caller.
	 */
	public void sendConfirm(IConfirmAdMsg msg) {
		String strM1Str = msg.GetBinaryString();
		String m1Msg = "http://trc.adservice.example/trc/M1/" + strM1Str;
		JallaTixUtility.DebugLog("CreateM1", m1Msg);
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 3000);
		HttpConnectionParams.setSoTimeout(params, 3000);

		HttpClient httpclient = new DefaultHttpClient(params);
		JallaTixUtility.DebugLog("M1 messages", m1Msg);
		try {
			HttpGet httpGet = new HttpGet(m1Msg);
			HttpResponse response = httpclient.execute(httpGet);
			if (response.getStatusLine().getStatusCode() != 200) {
				JallaTixUtility.DebugLog("GET", "Bad Request!");
				if (m1Msg != null) {
					JallaTixUtility.DebugLog("Bing", m1Msg);
				}
			} else {
				JallaTixUtility.DebugLog("M1", m1Msg);
			}
		} catch (Throwable e) {
			JallaTixUtility.DebugLog("sendConfirm Error", e.getMessage());
		}
	}

	/**
	 * Only IOException is caught here, so runtime exceptions from building or executing the
	 * request propagate to sendAdRequeset and ReportMsg. A status other than 200 is turned into
	 * null, so callers treat it the same as a connection failure.
	 */
	private HttpResponse postRequest(IReqAdMsg reqMessage) {
		HttpResponse response = null;
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 1000);
		HttpConnectionParams.setSoTimeout(params, 1000);
		try {
			HttpClient httpClient = new DefaultHttpClient(params);
			httpClient.getParams().getParameter("ConnectionTimeout");
			HttpPost post = new HttpPost("http://mobi.adservice.example/webproxy/default.aspx");
			post.setEntity(new ByteArrayEntity(reqMessage.GetBinaryStream()));
			response = httpClient.execute(post);
			if (response.getStatusLine().getStatusCode() != 200) {
				response = null;
				JallaTixUtility.DebugLog("AdClientSDK", "Server has no response");
			}
		} catch (IOException e) {
			JallaTixUtility.DebugLog("Connection", "error");
			e.printStackTrace();
		}

		return response;
	}
	
	/**
	 * A malformed URL throws, while an I/O failure while reading returns an empty array, so the
	 * caller cannot tell an empty resource from a failed download.
	 */
	public byte[]  getResourceStream(String url) throws MalformedURLException  {
		 URL fileURL = new URL(url);
		 try {
			return convertInputStreamToByteArray(fileURL.openStream());
		} catch (IOException e) {
			JallaTixUtility.DebugLog("io", e.toString());
		}
		return new byte[0];
	} 
	
	/**
	 * Reads one byte at a time through a buffer until read returns -1, then returns all the bytes
	 * read. An empty stream returns an empty array.
	 */
	public static byte[] convertInputStreamToByteArray(InputStream is)
			throws IOException {
		BufferedInputStream bis = new BufferedInputStream(is);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int b;
		b = bis.read();
		JallaTixUtility.DebugLog("jdoe set it", "is it here?");
		while (b != -1) {
			bos.write((byte) b);
			b = bis.read();
		}
		return bos.toByteArray();
	}
}
