/*
 * Base for modules that route queued actions through a Handler on the creating thread's looper.
 * pushJallaTixAction wraps an action in a message whose code picks a slot in slotMap, and
 * handleMessage passes the message to that slot's processMessage. Code 1007 instead cancels the
 * action in every slot that holds it.
 */
package com.jallatix.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public abstract class JallaTixLogicModule implements Handler.Callback {
    protected ConcurrentHashMap<Integer, JallaTixSlot> slotMap = new ConcurrentHashMap<Integer, JallaTixSlot>();

    protected Handler handler = new Handler(Looper.myLooper(), this);

    public JallaTixLogicModule() {
        super();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        slotMap.clear();
    }

    @Override
    public boolean handleMessage(Message message) {
        // cancel request: every slot holding the action drops it
        if (message.what == 1007) {
            Iterator<JallaTixSlot> it = slotMap.values().iterator();
            while (it.hasNext()) {
                JallaTixSlot slot = (JallaTixSlot) it.next();
                if (slot.hasAction((JallaTixAction) message.obj)) {
                    slot.processCancelJallaTixAction((JallaTixAction) message.obj);
                }
            }
            return false;
        } else {
            // A code with no registered slot returns false and is not handled.
            if (slotMap.containsKey(message.what)) {
                slotMap.get(message.what).processMessage(message);
                return true;
            }
            return false;
        }
    }

    /**
     * adtrack, for example, pushes each tracking URL with code 2011, which reaches the slot
     * registered under 2011.
     */
    public final void pushJallaTixAction(final int what, JallaTixAction action) {
        Message message = handler.obtainMessage(what);
        message.obj = action;
        message.sendToTarget();
    }
}
