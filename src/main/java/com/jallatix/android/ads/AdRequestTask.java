/*
 * Polls the view's record list every 4500 ms on the main handler. Each poll hands the first Idle
 * tracking record to the adapter and marks it Sending, so later polls skip it until
 * TrackRecordHandler removes it or sets it back to Idle.
 */
package com.jallatix.android.ads;

import com.jallatix.android.ads.msg.TrackEntity;

class AdRequestTask implements Runnable {

	final JallaTixView view;
	AdRequestTask(JallaTixView jallaTixView) {
		this.view = jallaTixView;
	}

	public void run() {
		if(view.records == null || view.records.isEmpty()){
			// A null or empty list still reschedules, so polling does not stop on its own.
			view.mainHandler.postDelayed(this, 4500);
			return;
		}else{
			// send the first idle record, then check again later
			for (int i = 0; i < view.records.size(); i++) {
				TrackEntity trackObj = (TrackEntity) view.records.get(i);
				if(trackObj.entityState != TrackEntity.EntityState.Idle){
					continue;
				}else{
					int index = trackObj.nindex;
					String trackMsg = trackObj.sRecord;
					view.adapter.sendTrackMsg(index, trackMsg);
					// Marking it Sending before any result arrives keeps the next poll from
					// sending the same record twice.
					trackObj.entityState = TrackEntity.EntityState.Sending;
					break;
				}
			}
			view.mainHandler.postDelayed(this, 4500);
		}
	}

}
