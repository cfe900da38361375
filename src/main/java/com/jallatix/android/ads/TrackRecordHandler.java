/*
 * Keeps the view's in-memory record list and its SQLite table in step on TrackingThread. A what 1
 * message stores a new tracking URL under the next index after the database's highest one. A what
 * 2 message applies a send result, removing the record from both stores on success or setting it
 * back to Idle so AdRequestTask retries it.
 */
package com.jallatix.android.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jallatix.android.ads.msg.JallaTixUtility;
import com.jallatix.android.ads.msg.TrackEntity;
import com.jallatix.android.ads.msg.TrackEntity.EntityState;

class TrackRecordHandler extends Handler {
	final TrackingThread owner;
	
	public TrackRecordHandler(TrackingThread mainThread) {
		this.owner = mainThread;
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch(msg.what){
		case 2:
			Bundle dataBundle = msg.getData();
			boolean bSuc = dataBundle.getBoolean("SendResult");
			int index = dataBundle.getInt("RECORDINDEX");
			// A result whose index matches no entity in the list is ignored.
			TrackEntity entity = TrackEntity.getEntityByIndex(owner.view.records, index);
			if(entity!=null){
				if(bSuc){
					owner.view.records.remove(entity);
					owner.view.sqliteManager.deleteRecord(Integer.toString(index));
				}else{
					entity.entityState = EntityState.Idle;
				}
			}
			break;
		case 1:
			Bundle keyValueBundle = msg.getData();
			String trackMsg = keyValueBundle.getString("INSERTVALUE");
			// The index comes from the database, not the list, e.g. a highest stored index of 7
			// gives 8, and both the list and the table store that same index.
			Integer index_1 = owner.view.sqliteManager.getMaxIndex()+1;
			TrackEntity trackObj = new TrackEntity(index_1,trackMsg);
			owner.view.records.add(trackObj);
			owner.view.sqliteManager.insertRecord(index_1, trackMsg);
			break;
		default:
			JallaTixUtility.DebugLog("refresh showMsg", "msg is param is wrong");
			break;
		}
	}
}
