package com.jallatix.android;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the installed non-system packages as a JSON payload posted from a track file.
 */
final class PackageListTrackSlot extends JallaTixTrackSlot {
	protected PackageListTrackSlot(Handler handler) {
		super(handler);
		this.messageCode = 2010;
	}

	@Override
	protected final void processJallaTixAction(JallaTixAction jallaTixAction) {
		Time time = new Time();
		time.setToNow();
		// Files are named <seconds>_<uuid>.dat under Track. The UUID keeps two files from the same
		// second apart.
		String trackPath = JallaTixAppInfo.packageDataDir + "/Track" + "/" + 
				String.valueOf(time.toMillis(true)/1000) + "_" +
				UUID.randomUUID().toString() + ".dat";
		File trackFile = new File(trackPath);
		trackFile.mkdirs();
		StringBuilder sb = new StringBuilder();
		sb.append(buildDevicePayload().toString());
		JallaTixFileUtility.writeStringToFile(trackFile, sb.toString());
		Logger.d(getClass(),sb.toString());
		// Both maps are filled before the push, so the completion handler can find the action from
		// the message UUID.
		actionMap.put(jallaTixAction.actionUUID, jallaTixAction);
		JallaTixTrackPostMessage jallaTixTrackMessage = new JallaTixTrackPostMessage();
		jallaTixTrackMessage.trackPath = trackPath;
		jallaTixTrackMessage.callback = this.callback;
		jallaTixAction.messageQueue.add(jallaTixTrackMessage);
		mtaMap.put(jallaTixTrackMessage.messageUUID, jallaTixAction.actionUUID);
		JallaTixNetModule.getInstance().pushJallaTixMessage(jallaTixTrackMessage);
	}
	
	private JSONObject buildDevicePayload() {
		JSONObject devicePayload = new JSONObject();
		StringBuilder sb = new StringBuilder();
		sb.append("ver=M11_01");
		sb.append("&uidt=3");
		sb.append("&mid=" + JallaTixDeviceInfo.mac);
		sb.append("&imei=" + JallaTixDeviceInfo.imei);
		sb.append("&lip=" + JallaTixDeviceInfo.getIP());
		sb.append("&sv=" + Build.VERSION.RELEASE);
		sb.append("&sdkv=5.6.3");
		sb.append("&uid=" + JallaTixDeviceInfo.deviceID);
		JSONArray packageList = buildPackageList();
		sb.append("&pn=");
		try {
			// Names are joined by '#' with no leading separator, e.g. "a1#b2#c3".
			for(int i = 0,iMax = packageList.length() ; i < iMax ; i++) {
				if(i != 0) {
					sb.append("#" + packageList.getString(i));
				} else {
					sb.append(packageList.getString(i));
				}
			}
		} catch (JSONException e) {
			Logger.e(getClass(), "" + e.getMessage());
		}
		try {
			devicePayload.put("type", 1);
			// data holds the whole query-style string rather than separate JSON fields.
			devicePayload.put("data", sb);
		} catch (JSONException e) {
			Logger.e(getClass(), "" + e.getMessage());
		}
		return devicePayload;
	}
	
	private JSONArray buildPackageList() {
		JSONArray packageList = new JSONArray();
		try {
			PackageManager packageManager = JallaTixAppInfo.appContext.getPackageManager();
			List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
			for(PackageInfo packageInfo : installedPackages) {
				boolean isUserPackage = false;
				// Updated system apps count as user packages, as does any app without FLAG_SYSTEM.
				if((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
					isUserPackage = true;
				} else if((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					isUserPackage = true;
				}
				if(isUserPackage) {
					// package names are reported as a hex hash of their hex hash
					String packageName = packageInfo.applicationInfo.packageName;
					packageName = Integer.toHexString(packageName.hashCode());
					packageName = Integer.toHexString(packageName.hashCode());
					packageList.put(packageName);
				}
			}
		} catch(Exception e) {
			
		}
		// Any failure still returns the packages collected so far.
		return packageList;
	}
}
