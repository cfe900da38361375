/*
 * Sends a keyword tracking event whose URL carries only the publisher ID and the URL-encoded
 * keyword param. The URL is stored in a timestamped file under Track, and its path is sent through
 * the net module as a message owned by the action.
 */
package com.jallatix.android;

import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.net.URLEncoder;
import java.util.UUID;

class JallaTixTrackBaiduSlot extends JallaTixTrackSlot {

    JallaTixTrackBaiduSlot(Handler handler) {
        super(handler);
        messageCode = 2006;
    }

    @Override
    protected void processJallaTixAction(JallaTixAction action) {
        StringBuilder stringBuilder = new StringBuilder();
        // 跟踪服务器地址
        stringBuilder.append(JallaTixConfigureModule.getInstance().getSVRUrl(
                "trcsvr"));
        // ver=bd_01
        stringBuilder.append("ver=bd_01");
        // &pid=媒体id
        stringBuilder.append("&pid=" + JallaTixAppInfo.publisherID);

        stringBuilder.append("&kw="
                + URLEncoder.encode(action.params.getString("keyword")));

        // Time is used only to name the file; no time parameter goes into this URL.
        Time time = new Time();
        time.setToNow();
        String trackPath = JallaTixAppInfo.packageDataDir + "/"
                + "Track" + "/"
                + String.valueOf(time.toMillis(true) / 1000) + "_"
                + UUID.randomUUID().toString() + ".dat";

        File file = new File(trackPath);
        file.getParentFile().mkdirs();
        JallaTixFileUtility.writeStringToFile(file, stringBuilder.toString());

        JallaTixLog.d(getClass(), stringBuilder.toString());

        // The action and message are linked as in the other track slots, so the base slot can
        // cancel the message if the action fails or is cancelled.
        actionMap.put(action.actionUUID, action);
        JallaTixTrackMessage message = new JallaTixTrackMessage();
        message.trackPath = trackPath;
        message.callback = callback;
        action.messageQueue.add(message);
        mtaMap.put(message.messageUUID, action.actionUUID);
        JallaTixNetModule.getInstance().pushJallaTixMessage(message);
    }

}
