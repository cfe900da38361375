/*
 * Reports an event named by the event param. The URL combines the token, ad group, ad and
 * publisher IDs from the params with a UTC timestamp, platform flag 2 and device identifiers. It
 * is saved to a uniquely named file under Track, and the file path is sent as a
 * JallaTixTrackMessage registered against the action.
 */
package com.jallatix.android;

import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.util.UUID;

public class JallaTixTrackCPASlot extends JallaTixTrackSlot {

    protected JallaTixTrackCPASlot(Handler handler) {
        super(handler);
        messageCode = 2012;
    }

    @Override
    protected void processJallaTixAction(JallaTixAction action) {
        // No value in this URL is URL-encoded, including the MAC address read through the app
        // context.
        StringBuilder stringBuilder = new StringBuilder();
        // 跟踪服务器地址
        stringBuilder.append(JallaTixConfigureModule.getInstance().getSVRUrl(
                "trcsvr"));
        // ver=M9_01
        stringBuilder.append("ver=M9_01");
        // event=事件类型
        stringBuilder.append("&event="
                + action.params.getString("event"));
        // token=
        stringBuilder.append("&token="
                + action.params.getString("token"));
        // adgroupid=
        stringBuilder.append("&adgroupid="
                + action.params.getString("adgroupid"));
        // adid=
        stringBuilder.append("&adid="
                + action.params.getString("adid"));
        // time=yyyyMMddHHmmss
        Time time = new Time();
        // Switched to GMT so the time parameter is UTC, matching the impression slot's format.
        time.switchTimezone("GMT +0000");
        time.setToNow();
        stringBuilder.append("&time=" + time.format("%Y%m%d%H%M%S"));
        // 媒体标示 pid=
        stringBuilder.append("&pid="
                + action.params.getString("pid"));
        // 操作系统平台标识 pf=2 (Android)
        stringBuilder.append("&pf=2");
        // 手机唯一标识 mid=
        stringBuilder.append("&mid=" + JallaTixDeviceInfo.imei);
        // 硬件标识（APP自生成）uid=
        stringBuilder.append("&uid=" + JallaTixDeviceInfo.deviceID);
        // mac地址 mac=
        stringBuilder.append("&mac="
                + JallaTixDeviceInfo
                        .getMacAddress(JallaTixAppInfo.appContext));

        // toMillis(true) ignores the daylight-saving flag; dividing by 1000 gives the whole epoch
        // seconds used in the file name.
        String trackPath = JallaTixAppInfo.packageDataDir + "/"
                + "Track" + "/"
                + String.valueOf(time.toMillis(true) / 1000) + "_"
                + UUID.randomUUID().toString() + ".dat";

        File file = new File(trackPath);
        file.getParentFile().mkdirs();
        JallaTixFileUtility.writeStringToFile(file, stringBuilder.toString());

        JallaTixLog.d(getClass(), stringBuilder.toString());

        // Registering the action and mapping the message before the push lets the base slot cancel
        // this message if the action errors or is cancelled.
        actionMap.put(action.actionUUID, action);
        JallaTixTrackMessage message = new JallaTixTrackMessage();
        message.trackPath = trackPath;
        message.callback = callback;
        action.messageQueue.add(message);
        mtaMap.put(message.messageUUID, action.actionUUID);
        JallaTixNetModule.getInstance().pushJallaTixMessage(message);
    }

}
