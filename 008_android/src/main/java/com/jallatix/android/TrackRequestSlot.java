/*
 * Turns a track action into a request URL, stores that URL in its own file under the app's Track
 * directory, and hands only the file path to JallaTixNetModule as a JallaTixTrackMessage. The
 * action is registered in actionMap, and the message in mtaMap, before the push.
 */
package com.jallatix.android;

import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.net.URLEncoder;
import java.util.UUID;

final class TrackRequestSlot extends JallaTixTrackSlot
{
    protected TrackRequestSlot(Handler handler)
    {
        super(handler);
        
        this.messageCode = 2009;
    }

    @Override
    protected final void processJallaTixAction(JallaTixAction action)
    {
        StringBuilder sb = new StringBuilder();
		sb.append(JallaTixConfigureModule.getInstance().getSVRUrl("trcsvr"));
		sb.append("ver=M5_01");
		sb.append("&token=" + action.params.getString("Token"));
		sb.append("&adgroupid=" + action.params.getString("AdGroupID"));
		sb.append("&adid=" + action.params.getString("AdID"));
		sb.append("&pid=" + action.params.getString("pid"));
		Time t = new Time();
        // The time is taken in GMT and formatted as 14 digits, from the year down to the seconds,
        // for the time parameter.
        t.switchTimezone("GMT +0000");
        t.setToNow();
        String dateform = "%Y%m%d%H%M%S";
        String time = t.format(dateform);
		sb.append("&time=" + time);
        sb.append("&uid=" + JallaTixDeviceInfo.deviceID);
        // Tag and CustomData are URL-encoded and sent as empty values when absent, so their
        // parameter names always appear; the other action params are appended unencoded.
        if(action.params.containsKey("Tag"))
        {
        	sb.append("&tag=" + URLEncoder.encode(action.params.getString("Tag")));
        }
        else
        {
        	sb.append("&tag=");
        }
        sb.append("&sv=5.6.3");
        if(action.params.containsKey("CustomData"))
        {
        	sb.append("&cdata=" + URLEncoder.encode(action.params.getString("CustomData")));
        }
        else
        {
        	sb.append("&cdata=");
        }
        sb.append("&mid=" + JallaTixDeviceInfo.imei);
        LocationHelper lh =  LocationHelper.getInstance();
        sb.append("&loc=" + URLEncoder.encode((lh.getLocationString())));
        sb.append("&oid=" + String.valueOf(0));
        sb.append("&ich=" + URLEncoder.encode(JallaTixAppInfo.deployChannel));
        sb.append("&ct=" + action.params.getString("ct"));
        sb.append("&ve=" + action.params.getString("ve"));
        sb.append("&wt=" + action.params.getString("wt"));
        
        // The file name is the epoch second of the same timestamp plus a random UUID, so two
        // tracks within one second still get different files. mkdirs creates the Track directory
        // on first use.
        String path = JallaTixAppInfo.packageDataDir + "/" + "Track" + "/" + String.valueOf(t.toMillis(true) / 1000) + "_" + UUID.randomUUID().toString() + ".dat";
        File trackFile = new File(path);
        trackFile.getParentFile().mkdirs();
        JallaTixFileUtility.writeStringToFile(trackFile, sb.toString());
        
        Logger.debug(this.getClass(), sb.toString());

		actionMap.put(action.actionUUID, action);
        
        JallaTixTrackMessage trackMessage = new JallaTixTrackMessage();
        trackMessage.trackPath = path;
        trackMessage.callback = this.callback;
        action.messageQueue.add(trackMessage);
        this.mtaMap.put(trackMessage.messageUUID, action.actionUUID);

        JallaTixNetModule.getInstance().pushJallaTixMessage(trackMessage);
    }
    
    
}
