/*
 * Builds a tracking request for an ad event as a query string. It takes the token, ad group, ad
 * and publisher ids from the action's params, a GMT time stamp and device fields. It writes the
 * string to a uniquely named ".dat" file under the "Track" folder, registers the action and
 * dispatches a DownloadMessage that points at the file. Unlike the session tracker, it keeps no
 * shared timing state.
 */
package com.jallatix.android;

import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.net.URLEncoder;
import java.util.UUID;

final class TrackM5Action extends HandlerAction {

	protected TrackM5Action(Handler h) {
		super(h);
		actionId = 2009;
	}

	@Override
	protected final void buildTrackRequest(JallaTixAction action) {
		StringBuilder urlBuilder = new StringBuilder();

		urlBuilder.append(ServerConfig.getInstance().getUrl("trcsvr"));

		// 版本号
		urlBuilder.append("ver=");
		urlBuilder.append("M5_01");

		// token
		urlBuilder.append("&token=");
		urlBuilder.append(action.params.getString("Token"));

		// 广告组ID
		urlBuilder.append("&adgroupid=");
		urlBuilder.append(action.params.getString("AdGroupID"));
		
		// 广告ID
		urlBuilder.append("&adid=");
		urlBuilder.append(action.params.getString("AdID"));

		// 发布者ID
		urlBuilder.append("&pid=");
		urlBuilder.append(action.params.getString("pid"));
		
		Time now = new Time();
		// The zone is set before setToNow, so the time fields are filled in GMT rather than local
		// time.
		now.switchTimezone("GMT +0000");
		now.setToNow();
		urlBuilder.append("&time=");
		// Gives a 14-digit stamp: year, month, day, hour, minute, second with no separators.
		urlBuilder.append(now.format("%Y%m%d%H%M%S"));

		urlBuilder.append("&uid=");
		urlBuilder.append(DeviceInfo.uid);

		// When "Tag" is missing, the parameter is still sent with an empty value, so the query
		// keeps the same set of keys.
		if (action.params.containsKey("Tag")) {
			urlBuilder.append("&tag=");
			urlBuilder.append(URLEncoder.encode(action.params.getString("Tag")));
		} else {
			urlBuilder.append("&tag=");
		}

		// 版本号
		urlBuilder.append("&sv=");
		urlBuilder.append("5.1.0");

		// 自定义数据
		if (action.params.containsKey("CustomData")) {
			urlBuilder.append("&cdata=");
			urlBuilder
					.append(URLEncoder.encode(action.params.getString("CustomData")));
		} else {
			urlBuilder.append("&cdata=");
		}

		urlBuilder.append("&mid=");
		urlBuilder.append(DeviceInfo.mid);

		urlBuilder.append("&loc=");
		urlBuilder.append(URLEncoder.encode(LocationProvider.getInstance().getLocation()));  

		urlBuilder.append("&oid=");
		urlBuilder.append(String.valueOf(2));

		urlBuilder.append("&ich=");
		urlBuilder.append(URLEncoder.encode(GlobalState.channelId));
		
		urlBuilder.append("&ct=");  
		// "ct", "ve" and "wt" come straight from the params without encoding, unlike the fixed
		// "ct" of the session tracker.
		urlBuilder.append(action.params.getString("ct"));
		
		urlBuilder.append("&ve=");
		urlBuilder.append(action.params.getString("ve"));  
		
		urlBuilder.append("&wt=");
		urlBuilder.append(action.params.getString("wt"));

		// toMillis gives epoch time whatever the zone, so these file names sort alongside the
		// session tracker's files.
		String filePath = GlobalState.storagePath + "/Track" + "/"
				+ String.valueOf(now.toMillis(true) / 1000) + "_"
				+ UUID.randomUUID().toString() + ".dat";

		{
			File f = new File(filePath);
			f.mkdirs();
			FileUtil.write(f, urlBuilder.toString());
		}
		
		// Stored before dispatch so the callback can map the message id back to this action.
		pendingActions.put(action.actionUUID, action);
		DownloadMessage track = new DownloadMessage();
		track.filePath = filePath;
		track.callback = this.callback;
		action.messageQueue.add(track);
		messageActionIds.put(track.id, action.actionUUID);
		
		MessageDispatcher.getInstance().dispatch(track);
	}
}
