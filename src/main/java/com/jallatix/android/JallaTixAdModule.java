/*
 * Singleton that registers four slots in slotMap under each slot's messageCode, so every slot
 * shares the module's handler and receives the messages posted with its code.
 */
package com.jallatix.android;

class JallaTixAdModule extends JallaTixLogicModule {
	private static final JallaTixAdModule ourInstance = new JallaTixAdModule();

	public static JallaTixAdModule getInstance() {
		return ourInstance;
	}

	private JallaTixAdModule()
	{
		// Each slot gets the module's handler, so a slot can post to any other registered code.
		JallaTixAdReqSlot reqSlot = new JallaTixAdReqSlot(handler);
		slotMap.put(reqSlot.messageCode, reqSlot);
		
		JallaTixAdResSlot resSlot = new JallaTixAdResSlot(handler);
		slotMap.put(resSlot.messageCode, resSlot);
		
		JallaTixAdLPGSlot lpgSlot = new JallaTixAdLPGSlot(handler);
		slotMap.put(lpgSlot.messageCode, lpgSlot);
		
		JallaTixAdLpgResSlot lpgResSlot = new JallaTixAdLpgResSlot(handler);
		slotMap.put(lpgResSlot.messageCode, lpgResSlot);
	}
}
