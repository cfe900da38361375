package com.jallatix.android;

import android.os.Build;
import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * Sends device identifiers as a query URL built on the trcsvr base and stored in a track file.
 */
final class DeviceInfoTrackSlot extends JallaTixTrackSlot {
	DeviceInfoTrackSlot(Handler handler) {
		super(handler);
		this.messageCode = 2007;
	}

	@Override
	protected final void processJallaTixAction(JallaTixAction jallaTixAction) {
		StringBuilder sb = new StringBuilder();
		// "ver=" follows with no separator, so the base URL must already end where parameters
		// begin.
		sb.append(JallaTixConfigureModule.getInstance().getSVRUrl("trcsvr"));
		sb.append("ver=M4_02");
		// The model is URL-encoded because it can contain spaces.
		sb.append("&md=" + URLEncoder.encode(Build.MODEL));
		sb.append("&pf=2");
		sb.append("&ib=" + JallaTixDeviceInfo.isRoot());
		sb.append("&mid=" + JallaTixDeviceInfo.deviceID);
		sb.append("&uid=" + JallaTixDeviceInfo.mac);
		sb.append("&ssn=" + JallaTixDeviceInfo.simSerialNum);
		sb.append("&aid=" + JallaTixDeviceInfo.androidID);
		// Build.SERIAL exists only from API 9. Older devices send srn with an empty value.
		if (android.os.Build.VERSION.SDK_INT >= 9) {
			sb.append("&srn=" + Build.SERIAL);
		} else {
			sb.append("&srn=");
		}
		sb.append("&ie=" + JallaTixDeviceInfo.imei);
		sb.append("&oid=");
		sb.append("&odid=" + JallaTixDeviceInfo.odin);
		Time time = new Time();
		time.setToNow();
		String trackPath = JallaTixAppInfo.packageDataDir + "/Track" + "/" + 
				String.valueOf(time.toMillis(true)/1000) + "_" +
				UUID.randomUUID().toString() + ".dat";
		File trackFile = new File(trackPath);
		trackFile.mkdirs();
		JallaTixFileUtility.writeStringToFile(trackFile, sb.toString());
		Logger.d(getClass(),sb.toString());
		actionMap.put(jallaTixAction.actionUUID, jallaTixAction);
		JallaTixTrackMessage jallaTixTrackMessage = new JallaTixTrackMessage();
		jallaTixTrackMessage.trackPath = trackPath;
		jallaTixTrackMessage.callback = this.callback;
		jallaTixAction.messageQueue.add(jallaTixTrackMessage);
		mtaMap.put(jallaTixTrackMessage.messageUUID, jallaTixAction.actionUUID);
		JallaTixNetModule.getInstance().pushJallaTixMessage(jallaTixTrackMessage);
	}
}
