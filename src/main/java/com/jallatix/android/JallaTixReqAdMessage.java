package com.jallatix.android;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EncodingUtils;

/**
 * Ad request (code 1005) to desvr: a little-endian binary body built from the action's params and
 * the app and device info. The reply is the JSON that JallaTixAdReqSlot parses.
 */
class JallaTixReqAdMessage extends JallaTixReqMessage {

	private static byte[] intToLeBytes(int value) {
		byte[] bytes = new byte[4];
		bytes[0] = (byte) (value >> 0);
		bytes[1] = (byte) (value >> 8);
		bytes[2] = (byte) (value >> 16);
		bytes[3] = (byte) (value >> 24);
		return bytes;
	}

	private static void writeString(ByteArrayOutputStream bout, String value) throws IOException {
		byte[] bytes = EncodingUtils.getBytes(value == null ? "" : value, "UTF-8");
		bout.write(intToLeBytes(bytes.length));
		bout.write(bytes);
	}

	@Override
	public HttpRequestBase createHttpRequest() {
		HttpPost post = new HttpPost(JallaTixConfigureModule.getInstance().getSVRUrl("desvr"));
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			bout.write(intToLeBytes(10), 0, 1);
			bout.write(intToLeBytes(params.getInt("AdWidth")));
			bout.write(intToLeBytes(params.getInt("AdHeight")));
			writeString(bout, Build.MODEL);
			writeString(bout, Build.VERSION.RELEASE);
			bout.write(intToLeBytes(params.getInt("NetworkState")), 0, 1);
			writeString(bout, params.getString("PublisherID"));
			writeString(bout, JallaTixDeviceInfo.deviceID);
			writeString(bout, params.getString("Keyword"));
			bout.write(intToLeBytes(JallaTixEnviroment.SDK_ClientType), 0, 1);
			writeString(bout, "5.5.5");
			bout.write(intToLeBytes(JallaTixEnviroment.SDK_Platform));
			writeString(bout, JallaTixAppInfo.packageName);
			bout.write(intToLeBytes(JallaTixEnviroment.SDK_OEM_ID), 0, 1);
			writeString(bout, JallaTixGPSModule.getInstance().getLocation());
			bout.write(intToLeBytes(0));
			writeString(bout, JallaTixAppInfo.deployChannel);
			// refresh interval and its flag
			bout.write(intToLeBytes(20));
			bout.write(intToLeBytes(0));
			writeString(bout, JallaTixEnviroment.DATA_FORMAT);
			bout.write(intToLeBytes(JallaTixEnviroment.UID_TYPE));
			bout.write(intToLeBytes(params.getInt("AffiliateId")));
			writeString(bout, JallaTixDeviceInfo.imei);
			writeString(bout, JallaTixEnviroment.FORMAT);
			post.setEntity(new ByteArrayEntity(bout.toByteArray()));
			post.setHeader("Connection", "close");
		} catch (IOException e) {
			return null;
		}
		return post;
	}
}
