/*
 * Routes messages, on the handler of the thread that builds the module, to slots keyed by message
 * code. pushJallaTixAction posts an action under a code. handleMessage then cancels it in every
 * slot holding it for code 1007, or passes the message to the slot stored under that code.
 */
package com.jallatix.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

public abstract class JallaTixLogicModule implements Handler.Callback{
	protected Handler handler;
	protected ConcurrentHashMap<Integer,JallaTixSlot> slotMap = new ConcurrentHashMap<Integer,JallaTixSlot>();
	protected JallaTixLogicModule() {
		// Looper.myLooper() binds the handler to the constructing thread, so construct on a thread
		// with a looper; all slot processing then runs there.
		handler = new Handler(Looper.myLooper(),this);
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		slotMap.clear();
	}
	
	/**
	 * Returns true only when a registered slot took the message; code 1007 returns false even
	 * after cancelling.
	 */
	@Override
	public boolean handleMessage(Message message) {
		// 1007: cancel an action in every slot that holds it
		if (message.what == 1007) {
			
			Collection<JallaTixSlot> slotSet = slotMap.values();
			for(JallaTixSlot slot : slotSet)
			{
				if (slot.hasAction((JallaTixAction)message.obj)) 
				{
					slot.processCancelJallaTixAction((JallaTixAction)message.obj);
				}
				
			}
			
		}
		else if(slotMap.containsKey(message.what))
		{
			slotMap.get(message.what).processMessage(message);
			return true;
		}
		return false;
	}
	
	public final void pushJallaTixAction(int what,JallaTixAction action){
		Message message = handler.obtainMessage(what);
		message.obj = action;
		message.sendToTarget();
	}
}
