package com.jallatix.android;

import android.os.Build;
import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts an error report that carries device identifiers and the caller's error details from the
 * action params.
 */
final class ErrorReportTrackSlot extends JallaTixTrackSlot {
	protected ErrorReportTrackSlot(Handler handler) {
		super(handler);
		this.messageCode = 2013;
	}

	@Override
	protected final void processJallaTixAction(JallaTixAction jallaTixAction) {
		Time time = new Time();
		time.setToNow();
		String trackPath = JallaTixAppInfo.packageDataDir + "/Track" + "/" + 
				String.valueOf(time.toMillis(true)/1000) + "_" +
				UUID.randomUUID().toString() + ".dat";
		File trackFile = new File(trackPath);
		trackFile.mkdirs();
		StringBuilder sb = new StringBuilder();
		sb.append(buildErrorPayload(jallaTixAction).toString());
		JallaTixFileUtility.writeStringToFile(trackFile, sb.toString());
		JallaTixLog.d(getClass(),sb.toString());
		actionMap.put(jallaTixAction.actionUUID, jallaTixAction);
		JallaTixTrackPostMessage jallaTixTrackMessage = new JallaTixTrackPostMessage();
		jallaTixTrackMessage.trackPath = trackPath;
		jallaTixTrackMessage.callback = this.callback;
		jallaTixAction.messageQueue.add(jallaTixTrackMessage);
		mtaMap.put(jallaTixTrackMessage.messageUUID, jallaTixAction.actionUUID);
		JallaTixNetModule.getInstance().pushJallaTixMessage(jallaTixTrackMessage);
	}
	
	/**
	 * The fields form a query-style string wrapped as {"type":1,"data":...}.
	 */
	private JSONObject buildErrorPayload(JallaTixAction jallaTixAction) {
		JSONObject devicePayload = new JSONObject();
		StringBuilder sb = new StringBuilder();
		sb.append("ver=M10_01");
		sb.append("&devt=" + Build.MODEL);
		sb.append("&pf=2");
		// The built JallaTixDeviceInfo has no isRoot(); 1 is what its own slots send for this flag.
		sb.append("&ijb=" + 1);
		sb.append("&mid=" + JallaTixDeviceInfo.mac);
		sb.append("&uid=" + JallaTixDeviceInfo.deviceID);
		sb.append("&ssn=" + JallaTixDeviceInfo.simSerialNum);
		sb.append("&adrid=" + JallaTixDeviceInfo.androidID);
		if (android.os.Build.VERSION.SDK_INT >= 9) {
			sb.append("&srn=" + Build.SERIAL);
		} else {
			sb.append("&srn=");
		}
		sb.append("&imei=" + JallaTixDeviceInfo.imei);	
		sb.append("&devn=");
		sb.append("&uidt=3");	
		sb.append("&midt=1");	
		sb.append("&sdkv=5.6.3");
		// The params are expected to hold lsdkv, ils and err. A missing string key appends "null",
		// and a missing ils appends 0. err is appended without encoding.
		sb.append("&lsdkv=" + jallaTixAction.params.getString("lsdkv"));
		sb.append("&ils=" + jallaTixAction.params.getInt("ils"));
		sb.append("&err=" + jallaTixAction.params.getString("err"));
		try {
			devicePayload.put("type", 1);
			devicePayload.put("data", sb);
		} catch (JSONException e) {
			JallaTixLog.e(getClass(), "" + e.getMessage());
		}
		return devicePayload;
	}
}
