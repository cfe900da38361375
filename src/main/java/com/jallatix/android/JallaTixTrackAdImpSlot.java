/*
 * Builds an impression tracking URL from the action's params plus device, location and channel
 * data, and saves it to a uniquely named file under the app's Track directory. It then sends a
 * JallaTixTrackMessage pointing at that file through the net module. The action is registered in
 * actionMap and linked to the message in mtaMap, so the base slot can unwind it on error or
 * cancel.
 */
package com.jallatix.android;

import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.net.URLEncoder;
import java.util.UUID;

class JallaTixTrackAdImpSlot extends JallaTixTrackSlot {

    JallaTixTrackAdImpSlot(Handler handler) {
        super(handler);
        messageCode = 2004;
    }

    @Override
    protected void processJallaTixAction(JallaTixAction action) {
        // Parameters are appended in a fixed order; only cdata, loc and ich are URL-encoded, and
        // the other values go in as stored.
        StringBuilder stringBuilder = new StringBuilder();
        // 跟踪服务器地址
        stringBuilder.append(JallaTixConfigureModule.getInstance().getSVRUrl(
                "trcsvr"));
        // ver=M1_03
        stringBuilder.append("ver=M1_03");
        // &token=
        stringBuilder.append("&token="
                + action.params.getString("Token"));
        // &adgroupid=
        stringBuilder.append("&adgroupid="
                + action.params.getString("AdGroupID"));
        // &adid=
        stringBuilder.append("&adid="
                + action.params.getString("AdID"));
        // &pid=
        stringBuilder.append("&pid="
                + action.params.getString("PublisherID"));

        // The clock is switched to GMT before reading, so the time parameter is UTC in
        // yyyyMMddHHmmss form.
        Time time = new Time();
        time.switchTimezone("GMT +0000");
        time.setToNow();
        // &time=yyyyMMddHHmmss
        stringBuilder.append("&time=" + time.format("%Y%m%d%H%M%S"));
        // uid=自生成
        stringBuilder.append("&uid=" + JallaTixDeviceInfo.deviceID);
        // sv=5.3.1
        stringBuilder.append("&sv=5.3.1");
        // cdata=自定义数据
        if (action.params.containsKey("CustomData")) {
            // The one-argument URLEncoder.encode uses the platform's default charset.
            stringBuilder.append("&cdata="
                    + URLEncoder.encode(action
                            .params.getString("CustomData")));
        } else {
            // Without CustomData the cdata key is still sent, with an empty value.
            stringBuilder.append("&cdata=");
        }
        // mid=手机自带的ID号
        stringBuilder.append("&mid=" + JallaTixDeviceInfo.imei);
        // loc=位置信息
        stringBuilder.append("&loc="
                + URLEncoder.encode(JallaTixGPSModule.getInstance()
                        .getLocation()));
        // oid=
        stringBuilder.append("&oid=" + String.valueOf(1));
        // ich=渠道名称
        stringBuilder.append("&ich="
                + URLEncoder.encode(JallaTixAppInfo.deployChannel));
        // The name joins epoch seconds with a random UUID, so names order by creation second and
        // two events in the same second do not collide.
        String targetPath = JallaTixAppInfo.packageDataDir + "/"
                + "Track" + "/"
                + String.valueOf(time.toMillis(true) / 1000) + "_"
                + UUID.randomUUID().toString() + ".dat";

        File file = new File(targetPath);
        // The Track directory is created on first use; the URL itself is written to disk and only
        // the file's path travels in the message.
        file.getParentFile().mkdirs();
        JallaTixFileUtility.writeStringToFile(file, stringBuilder.toString());

        JallaTixLog.d(getClass(), stringBuilder.toString());

        actionMap.put(action.actionUUID, action);
        JallaTixTrackMessage message = new JallaTixTrackMessage();
        message.trackPath = targetPath;
        message.callback = callback;
        action.messageQueue.add(message);
        // The message is queued on the action and mapped back to it before the push, so an error
        // or cancel on the action can find and cancel this message.
        mtaMap.put(message.messageUUID, action.actionUUID);
        JallaTixNetModule.getInstance().pushJallaTixMessage(message);
    }

}
