package com.jallatix.android;

import android.os.Message;

public class JallaTixTrackModule extends JallaTixLogicModule {

    private static JallaTixTrackModule instance = new JallaTixTrackModule();

    public static JallaTixTrackModule getInstance() {
        return instance;
    }

    private JallaTixTrackModule() {
        JallaTixSlot slot = new FirstTrackSlot(handler);
        slotMap.put(slot.messageCode, slot);

        slot = new SecondTrackSlot(handler);
        slotMap.put(slot.messageCode, slot);

        slot = new ThirdTrackSlot(handler);
        slotMap.put(slot.messageCode, slot);

        slot = new FourthTrackSlot(handler);
        slotMap.put(slot.messageCode, slot);

        slot = new FifthTrackSlot(handler);
        slotMap.put(slot.messageCode, slot);

        slot = new SixthTrackSlot(handler);
        slotMap.put(slot.messageCode, slot);

        slot = new SeventhTrackSlot(handler);
        slotMap.put(slot.messageCode, slot);

        slot = new EighthTrackSlot(handler);
        slotMap.put(slot.messageCode, slot);

        slot = new JallaTixTrackCPASlot(handler);
        slotMap.put(slot.messageCode, slot);

        slot = new TenthTrackSlot(handler);
        slotMap.put(slot.messageCode, slot);

        Message message = handler.obtainMessage(2000);
        message.obj = new JallaTixAction();
        
        message.sendToTarget();
    }
}
