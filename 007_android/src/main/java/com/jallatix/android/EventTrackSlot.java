/*
 * Builds an event-tracking URL from an action's parameters plus device, locale and clock values.
 * It keeps session timing in the shared JallaTixAppInfo.activeTime, where an "In" event sets the
 * session start and an "Out" event clears it. The URL is written to a uniquely named file in the
 * data "Track" directory, and a message for that file is queued on the action and pushed to the
 * network module.
 */
package com.jallatix.android;

import android.os.Build;
import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.UUID;

final class EventTrackSlot extends JallaTixTrackSlot {
    EventTrackSlot(Handler handler) {
        super(handler);
        messageCode = 2001;
    }

    @Override
    protected final void processJallaTixAction(JallaTixAction jallaTixAction) {
        StringBuilder builder = new StringBuilder();
        builder.append(JallaTixConfigureModule.getInstance().getSVRUrl("trcsvr"));
        builder.append("ver=M3_02");
        // Only the model, EventObject and later the channel and location are URL-encoded; the
        // other values are appended raw.
        builder.append("&md=" + URLEncoder.encode(Build.MODEL));
        builder.append("&pid=" + jallaTixAction.params.getString("PublishID"));
        builder.append("&uid=" + JallaTixDeviceInfo.deviceID);
        builder.append("&ns=" + jallaTixAction.params.getString("Network"));
        builder.append("&nsr=" + jallaTixAction.params.getString("Carrier"));
        builder.append("&av=5.5.5");
        builder.append("&eid=" + jallaTixAction.params.getString("EventID"));
        builder.append("&eb=" + URLEncoder.encode(jallaTixAction.params.getString("EventObject")));
        builder.append("&se=" + jallaTixAction.params.getString("SystemEvent"));
        Time now = new Time();
        now.setToNow();
        String sid;
        // An activeTime of 0 means no session is open. Here st is always 0, and sid is the new
        // start in seconds for an "In" event, otherwise "0".
        if (JallaTixAppInfo.activeTime == 0) {
            builder.append("&st=0");
            // The == test matches only the same string object, so equals does the real comparison;
            // a null EventID simply fails both.
            if ((jallaTixAction.params.getString("EventID") == "In")
                    || ("In".equals(jallaTixAction.params.getString("EventID")))) {
                JallaTixAppInfo.activeTime = now.toMillis(true);
            }
            sid = String.valueOf(JallaTixAppInfo.activeTime / 1000);
        } else {
            // If the session began at 10000 ms and now is 75500 ms, st becomes (75500 - 10000) /
            // 1000 = 65, with integer division dropping the fraction.
            long currentTime = now.toMillis(true);
            // CUSTOM events always report st=0, even inside an open session.
            if ((jallaTixAction.params.getString("EventID") == "CUSTOM")
                    || "CUSTOM".equals(jallaTixAction.params.getString("EventID"))) {
                builder.append("&st=0");
            } else {
                builder.append("&st=" + String.valueOf((currentTime - JallaTixAppInfo.activeTime) / 1000));
            }
            sid = String.valueOf(JallaTixAppInfo.activeTime / 1000);
            // The session is cleared only after sid and st are computed, so the "Out" event itself
            // still carries the session's id and duration.
            if ((jallaTixAction.params.getString("EventID") == "Out")
                    || "Out".equals(jallaTixAction.params.getString("EventID"))) {
                JallaTixAppInfo.activeTime = 0;
            }
        }
        // Unlike the conversion slot, the time zone is not switched, so et and tm are local time
        // and tz names that zone.
        builder.append("&et=" + now.format("%Y-%m-%d"));
        builder.append("&scr=" + JallaTixDeviceInfo.screenResolution);
        builder.append("&ol=1");
        builder.append("&sv=" + Build.VERSION.RELEASE);
        builder.append("&sl=" + Locale.getDefault().getLanguage());
        builder.append("&cv=" + jallaTixAction.params.getString("AppVersion"));
        builder.append("&ib=1");
        builder.append("&tm=" + now.format("%H:%M:%S"));
        builder.append("&tz=" + Time.getCurrentTimezone());
        builder.append("&sid=" + sid);
        builder.append("&ich=" + URLEncoder.encode(JallaTixAppInfo.deployChannel));
        builder.append("&mid=" + JallaTixDeviceInfo.imei);
        builder.append("&ct=" + String.valueOf(1));
        builder.append("&loc="
                + URLEncoder.encode(ConfigInitializer.getInstance().getLocation()));
        String openId = "0";
        builder.append("&oid=" + String.valueOf(openId));
        // File naming matches the other track slots: epoch seconds, an underscore, then a random
        // UUID.
        String trackPath = JallaTixAppInfo.packageDataDir + "/Track"
                + "/" + String.valueOf(now.toMillis(true) / 1000) + "_"
                + UUID.randomUUID().toString() + ".dat";
        File trackFile = new File(trackPath);
        trackFile.mkdirs();
        JallaTixFileUtility.writeStringToFile(trackFile, builder.toString());
        actionMap.put(jallaTixAction.actionUUID, jallaTixAction);
        JallaTixTrackMessage trackMessage = new JallaTixTrackMessage();
        trackMessage.trackPath = trackPath;
        trackMessage.callback = callback;
        jallaTixAction.messageQueue.add(trackMessage);
        mtaMap.put(trackMessage.messageUUID, jallaTixAction.actionUUID);
        JallaTixNetModule.getInstance().pushJallaTixMessage(trackMessage);
    }
}
