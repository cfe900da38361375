/*
 * Routes work to ActionProcessor entries keyed by an integer category. pushJallaTixAction wraps an
 * action in a Message for the handler. handleMessage then runs on the thread whose Looper was
 * current at construction and forwards the message to the processor registered under msg.what.
 * Code 1007 is the exception: it asks every processor holding that action to cancel it.
 */
package com.jallatix.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ConcurrentHashMap;

abstract class JallaTixDispatcher implements Handler.Callback{
	protected Handler handler;
	protected ConcurrentHashMap<Integer, ActionProcessor> slotMap;
	
	public JallaTixDispatcher()
	{
		handler = new Handler(Looper.myLooper(), this);
        slotMap = new ConcurrentHashMap<Integer, ActionProcessor>();
	}
	
	@Override
    protected void finalize() throws Throwable {
		super.finalize();
		slotMap.clear();
	}
	
	public boolean handleMessage(Message msg) {
		if(msg.what == 1007){
			for(ActionProcessor processor : slotMap.values()){
				if(processor.containsAction((JallaTixAction) msg.obj)){
					processor.cancelAction((JallaTixAction) msg.obj);
				}
			}
		}
		else
			if(slotMap.containsKey(msg.what)){
				slotMap.get(msg.what).handleMessage(msg);
				return true;
			}
    	
		// Returning false lets the Handler fall through to its own handleMessage, and the cancel
		// branch also ends here.
		return false;
	}
	
	public final void pushJallaTixAction(int cate,JallaTixAction action)
	{	
		Message msg = handler.obtainMessage(cate);
		msg.obj = action;
		msg.sendToTarget();
	}
}
