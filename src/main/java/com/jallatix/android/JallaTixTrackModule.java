package com.jallatix.android;

import android.os.Message;

/**
 * Singleton that routes tracking messages to a slot by each slot's message code.
 */
public class JallaTixTrackModule extends JallaTixLogicModule
{
	private static JallaTixTrackModule ourInstance = new JallaTixTrackModule();

	public static JallaTixTrackModule getInstance()
	{
		return ourInstance;
	}

	private JallaTixTrackModule()
	{
		// Each slot is keyed by its own messageCode. Two slots sharing a code would leave only the
		// last one registered.
		JallaTixSlot slot = new JallaTixTrackInitSlot(this.handler);
		this.slotMap.put(slot.messageCode, slot);

		slot = new JallaTixTrackSystemSlot(this.handler);
		this.slotMap.put(slot.messageCode, slot);

		slot = new JallaTixTrackStreamSlot(this.handler);
		this.slotMap.put(slot.messageCode, slot);

		slot = new JallaTixTrackBaiduSlot(this.handler);
		this.slotMap.put(slot.messageCode, slot);

		slot = new JallaTixTrackDeviceInfoSlot(this.handler);
		this.slotMap.put(slot.messageCode, slot);
		
		slot = new JallaTixTrackSNSSlot(this.handler);
		this.slotMap.put(slot.messageCode, slot);
		
		slot = new JallaTixTrackVideoAdSlot(this.handler);
		this.slotMap.put(slot.messageCode, slot);
		
		slot = new JallaTixTrackAppSlot(this.handler);
		this.slotMap.put(slot.messageCode, slot);
		
		slot = new JallaTixTrackTemplateSlot(this.handler);
		this.slotMap.put(slot.messageCode, slot);
		
		slot = new JallaTixTrackCPASlot(this.handler);
		this.slotMap.put(slot.messageCode, slot);
		
		// Kick off sending of any track files left over from earlier runs
		Message startMsg = this.handler.obtainMessage(2000);
		// The message carries a fresh action and is sent to code 2000, the init slot, so stored
		// files get uploaded.
		JallaTixAction ini = new JallaTixAction();
		startMsg.obj = ini;
		startMsg.sendToTarget();
	}
}
