package com.jallatix.android;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TrackPostSlot extends JallaTixTrackSlot
{
	protected TrackPostSlot(Handler aHandler) {
		super(aHandler);
		messageCode = 2010;
	}
	
	protected final void processJallaTixAction(JallaTixAction action) {
		
		Time t = new Time();
		t.setToNow(); 
		String trackPath = JallaTixAppInfo.packageDataDir 
								+ "/Track" 
								+ "/" + t.toMillis(true)/1000 
								+ "_" + UUID.randomUUID().toString() + "_post.dat";
		
		File f = new File(trackPath);
		f.mkdirs();
		
		JSONObject jo = buildPostData();

		JallaTixFileUtility.writeStringToFile(f, jo.toString());

		actionMap.put(action.actionUUID, action);
		JallaTixTrackPostMessage oMessage = new JallaTixTrackPostMessage();
		oMessage.trackPath = trackPath;
		oMessage.callback = callback;
		
		action.messageQueue.add(oMessage);
		mtaMap.put(oMessage.messageUUID, action.actionUUID);
		
		JallaTixNetModule.getInstance().pushJallaTixMessage(oMessage);
	}

	private JSONObject buildPostData() {
		JSONObject jo = new JSONObject();
		
		StringBuilder sb = new StringBuilder();
		sb.append("ver=M11_01");
		sb.append("&uidt=" + 3);
		sb.append("&mid=" + JallaTixDeviceInfo.mac);
		sb.append("&imei=" + JallaTixDeviceInfo.imei);
		sb.append("&lip=" + JallaTixDeviceInfo.getIP());
		sb.append("&sv=" + Build.VERSION.RELEASE);
		sb.append("&sdkv=" + JallaTixEnviroment.SDK_Version);
		sb.append("&uid=" + JallaTixDeviceInfo.deviceID);
		
		sb.append("&pn=");
		JSONArray packageArray = collectPackageHashes();
		int len = packageArray.length();
		try {
			for (int i = 0; i < len; ++i) {
				if (i != 0) {
					sb.append("#" + packageArray.getString(i));
				} else {
					sb.append(packageArray.getString(i));
				}
			}
		} catch (JSONException e) {
			new StringBuilder().append(e.getMessage()).toString();
		}

		try {
			jo.put("type", 1);
			jo.put("data", sb);
		} catch (JSONException e) {
			new StringBuilder().append(e.getMessage()).toString();
		}

		return jo;
	}
	
	private JSONArray collectPackageHashes() {
		JSONArray ja = new JSONArray();
		try {
            for (final PackageInfo pi : JallaTixAppInfo.appContext.getPackageManager().getInstalledPackages(0)) {
				boolean isPkgValid = false;
				if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                    isPkgValid = true;
				} else if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                	isPkgValid = true;
				}
				
				if (isPkgValid) {
					String s = pi.applicationInfo.packageName.toString();
					s = Integer.toHexString(s.hashCode());
					s = Integer.toHexString(s.hashCode());
					ja.put(s);
				}
			}
		} catch (Exception e) {
		}
		return ja;
	}
}
