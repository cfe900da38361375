/*
 * Runs one timed ad request per timer tick. If the adapter allows a request, it refreshes the
 * reused request message with the current ad ID and sends it synchronously through the adapter's
 * request helper. It measures the round trip in whole seconds, updates a timing record chosen by
 * the adapter's times counter, and passes the reply to the adapter. The first request reports its
 * own duration, the second is not recorded, and later ones fold into a running average.
 */
package com.jallatix.android.ads;

import android.text.format.Time;

import com.jallatix.android.ads.msg.IResAdMsg;
import com.jallatix.android.ads.msg.JallaTixUtility;
import com.jallatix.android.ads.msg.RequestAdMsg;
import com.jallatix.android.ads.msg.RequestTrackingTimeMsg;

import java.util.TimerTask;

class AdRequestTask2 extends TimerTask {
	final JallaTixViewAdapter adapter;
	public AdRequestTask2(JallaTixViewAdapter ad){
		adapter = ad;
		// Built once here and reused by every run; only the ad ID is refreshed before each
		// request.
		requestMsg = ad.createRequestMsg();
	}
	private RequestAdMsg requestMsg;
	public synchronized final RequestAdMsg getRequestMsg(){
		return this.requestMsg; 
	}
	
	public void run() {
		// When the adapter refuses, the tick does nothing at all, so times is not advanced.
		if(adapter.isCanReqAD()){
			this.getRequestMsg().setAdID(adapter.getAdID());
			Time time1 = new Time(JallaTixUtility.TIMEZONE_STRING);
			time1.setToNow();
			// The request count picks which record gets its type: trackTimeMsg for the first
			// request, nothing for the second, trackMsg from the third on.
			switch (adapter.times) {
			case 0:
				adapter.trackTimeMsg.setTimeType(RequestTrackingTimeMsg.firstDe);
				break;
			case 1:
				break;
			default:
				adapter.trackMsg.setTimeType(RequestTrackingTimeMsg.averageDe);
				break;
			}
			// Returning here leaves times unchanged, so the next tick retries as the same request
			// number.
			if(adapter.view.getNetWorkName() == null){
				return;
			}
			IResAdMsg msg = adapter.getReqHelper().sendAdRequeset(this.getRequestMsg());
			Time time2 = new Time(JallaTixUtility.TIMEZONE_STRING);
			time2.setToNow();
			long con = time2.toMillis(true)-time1.toMillis(true);
			int span = (int) con/1000;
			switch (adapter.times) {
			case 0:
				adapter.trackTimeMsg.setTimeSpace(span);
				// Send failures are swallowed, so the counter still advances and the response is
				// still handled.
				try {
					if(adapter.getTrackTimeType()==1)
						adapter.sendTrakMsg(adapter.trackTimeMsg.toString());
				} catch (Exception e) {
				}
				break;
			case 1:
				break;
			default:
				// 按已请求次数计算平均耗时
				span = (adapter.times*adapter.trackMsg.getTimeSpace()+span)/(adapter.times+1);
				adapter.trackMsg.setTimeSpace(span);
				try {
					if(this.adapter.getTrackTimeType()==1)
						adapter.sendTrakMsg(adapter.trackMsg.toString());
				} catch (Exception e) {
				}
				break;
			}
			adapter.times = adapter.times + 1;
			// A track type of 2 skips handleResponse, after the counter has already advanced.
			if(msg.getTrackType()==2)
				return;
			adapter.handleResponse(msg);
		}
	}

}
