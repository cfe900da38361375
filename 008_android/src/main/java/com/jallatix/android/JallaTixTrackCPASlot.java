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
        Time t = new Time();
        t.switchTimezone("GMT +0000");
        t.setToNow();
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(JallaTixConfigureModule.getInstance().getSVRUrl("trcsvr"));
        urlBuilder.append("ver=M9_02");
        urlBuilder.append("&event=" + action.params.getString("event"));
        urlBuilder.append("&token=" + action.params.getString("token"));
        urlBuilder.append("&agid=" + action.params.getString("adgroupid"));
        urlBuilder.append("&adid=" + action.params.getString("adid"));
        urlBuilder.append("&time=" + t.format("%Y%m%d%H%M%S"));
        urlBuilder.append("&pid=" + action.params.getString("pid"));

        urlBuilder.append("&pf=2");
        urlBuilder.append("&mid=" + JallaTixDeviceInfo.imei);
        urlBuilder.append("&uid=" + JallaTixDeviceInfo.deviceID);
        urlBuilder.append("&mac=" + JallaTixDeviceInfo.mac);
        urlBuilder.append("&nws=" + JallaTixDeviceInfo.getNetworkState(JallaTixAppInfo.appContext));

        // track file: <data dir>/Track/<seconds>_<uuid>.dat
        String path = JallaTixAppInfo.packageDataDir + "/Track" + "/" + t.toMillis(true)
                / 1000 + "_" + UUID.randomUUID().toString() + ".dat";
        File file = new File(path);
        file.mkdirs();
        JallaTixFileUtility.writeStringToFile(file, urlBuilder.toString());
        Logger.d(getClass(), urlBuilder.toString());

        actionMap.put(action.actionUUID, action);

        JallaTixTrackMessage message = new JallaTixTrackMessage();
        message.trackPath = path;
        message.callback = callback;

        action.messageQueue.add(message);
        mtaMap.put(message.messageUUID, action.actionUUID);

        JallaTixNetModule.getInstance().pushJallaTixMessage(message);
    }

}
