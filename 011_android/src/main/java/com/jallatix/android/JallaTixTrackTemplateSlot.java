package com.jallatix.android;

import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.util.UUID;

/**
 * Uploads a caller-supplied tracking URL as is under message code 2011.
 */
class JallaTixTrackTemplateSlot extends JallaTixTrackSlot {
    protected JallaTixTrackTemplateSlot(Handler handler) {
        super(handler);
        this.messageCode = 2011;
    }

    @Override
    protected void processJallaTixAction(JallaTixAction action) {
        String trackurl = action.params.getString("trackUrl");
        // A missing or empty URL, or the literal "null", is ignored without writing a file or
        // queuing an upload.
        if (null == trackurl || trackurl.equals("") || trackurl.equals("null")) {
            return;
        }
        StringBuilder messageQuery = new StringBuilder();
        messageQuery.append(trackurl);

        Time now = new Time();
        now.setToNow();

        // The name is epoch seconds plus a UUID, which keeps files unique within the same second.
        String trackPath = JallaTixAppInfo.packageDataDir + "/" + "Track" + "/" + String.valueOf(now.toMillis(true) / 1000) + "_" + UUID.randomUUID().toString() + ".dat";
        File track = new File(trackPath);
        track.mkdirs();
        JallaTixFileUtility.writeStringToFile(track, messageQuery.toString());

        JallaTixLog.d(this.getClass(), messageQuery.toString());
        this.actionMap.put(action.actionUUID, action);
        JallaTixTrackMessage msg = new JallaTixTrackMessage();
        msg.trackPath = trackPath;
        msg.callback = callback;
        action.messageQueue.add(msg);
        this.mtaMap.put(msg.messageUUID, action.actionUUID);
        JallaTixNetModule.getInstance().pushJallaTixMessage(msg);
    }
}
