/*
 * A singleton logic module that registers the four track slots in slotMap, keyed by their message
 * codes 500, 600, 700 and 800. During construction it posts a code-500 message so the init slot
 * replays cached tracks.
 */
package com.jallatix.android.agg.track;

import android.os.Message;

import com.jallatix.android.JallaTixAction;
import com.jallatix.android.JallaTixLogicModule;
import com.jallatix.android.JallaTixTrackSlot;

public class AdSageAggTrackModule extends JallaTixLogicModule {
	/**
	 * Eager initialization means the slots are registered and the init message is posted as soon
	 * as this class is first loaded.
	 */
	private static AdSageAggTrackModule	instance = new AdSageAggTrackModule();
	
	public static AdSageAggTrackModule getInstance(){
		return instance;
	}
	
	private AdSageAggTrackModule(){
		putTrackSlot (new AdSageAggTrackInitSlot(handler));
		putTrackSlot (new AdSageAggTrackAdSlot(handler));
		putTrackSlot (new AdSageAggTrackAggSlot(handler));
		putTrackSlot (new AdSageAggTrackSystemSlot(handler));
		// start the init slot (message code 500)
		Message msg = handler.obtainMessage(500);
		// The init slot reads no params, so an empty action is enough.
		msg.obj = new JallaTixAction();
		msg.sendToTarget();
	}
	
	private void putTrackSlot(JallaTixTrackSlot slot){
		slotMap.put(slot.messageCode,slot);
	}
}
