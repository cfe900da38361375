/*
 * Records an app-related tracking event. The URL is built from the action's pn, an, cv, cn and it
 * params, plus the publisher and device IDs and the current time. It is stored in a new file under
 * Track, and the file path is sent through the net module as a JallaTixTrackMessage tied to the
 * action.
 */
package com.jallatix.android;

import android.net.Uri;
import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.util.UUID;

class JallaTixTrackAppSlot extends JallaTixTrackSlot {
    protected JallaTixTrackAppSlot(Handler handler) {
        super(handler);
        messageCode = 2010;
    }

    @Override
    protected void processJallaTixAction(JallaTixAction action) {
        // Only the an value is encoded, with Uri.encode; the other params are inserted as they
        // are.
        StringBuilder stringBuilder = new StringBuilder();
        // 跟踪服务器地址
        stringBuilder.append(JallaTixConfigureModule.getInstance().getSVRUrl(
                "trcsvr"));
        // ver=M7_01
        stringBuilder.append("ver=M7_01");
        // pn=包名
        stringBuilder.append("&pn="
                + action.params.getString("pn"));
        // an=包名称
        stringBuilder.append("&an="
                + Uri.encode(action.params.getString("an")));
        // cv=版本号
        stringBuilder.append("&cv="
                + action.params.getString("cv"));
        // cn=跳转格式
        stringBuilder.append("&cn="
                + action.params.getString("cn"));
        // it=信息类别
        stringBuilder.append("&it="
                + action.params.getString("it"));
        // pid=媒体id
        stringBuilder.append("&pid=" + JallaTixAppInfo.publisherID);

        // mid=机器唯一标识
        stringBuilder.append("&mid=" + JallaTixDeviceInfo.deviceID);
        // Unlike the impression and CPA slots, the time here stays in the device's local zone.
        Time time = new Time();
        time.setToNow();
        // &time=yyyyMMddHHmmss
        stringBuilder.append("&time=" + time.format("%Y%m%d%H%M%S"));

        // The file name uses epoch seconds from the same Time reading plus a random UUID, keeping
        // names unique within a second.
        String trackPath = JallaTixAppInfo.packageDataDir + "/"
                + "Track" + "/"
                + String.valueOf(time.toMillis(true) / 1000) + "_"
                + UUID.randomUUID().toString() + ".dat";

        File file = new File(trackPath);
        file.getParentFile().mkdirs();
        JallaTixFileUtility.writeStringToFile(file, stringBuilder.toString());

        JallaTixLog.d(getClass(), stringBuilder.toString());

        // Registered before the push, so an error or cancel on the action can reach its queued
        // message.
        actionMap.put(action.actionUUID, action);
        JallaTixTrackMessage message = new JallaTixTrackMessage();
        message.trackPath = trackPath;
        message.callback = callback;
        action.messageQueue.add(message);
        mtaMap.put(message.messageUUID, action.actionUUID);
        JallaTixNetModule.getInstance().pushJallaTixMessage(message);
    }
}
