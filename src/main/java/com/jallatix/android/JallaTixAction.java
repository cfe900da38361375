/*
 * Carries one unit of work between dispatchers: a random UUID identifies it, params holds its
 * inputs and result its outputs. isActionFinish reports true only when both the sub-action and
 * message queues are empty.
 */
package com.jallatix.android;

import android.os.Bundle;

import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

public class JallaTixAction {
	public UUID parentActionUUID = null;
	public UUID actionUUID = UUID.randomUUID();
	public Bundle params = new Bundle();
	public Bundle result = new Bundle();
	/**
	 * LinkedBlockingQueue allows producers and consumers on different threads.
	 */
	public LinkedBlockingQueue<JallaTixAction> subActionQueue =  new LinkedBlockingQueue<JallaTixAction>();
	public LinkedBlockingQueue<JallaTixMessage> messageQueue = new LinkedBlockingQueue<JallaTixMessage>();
	
	public IJallaTixActionCallback callback = null;
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		callback = null;
		params.clear();
		result.clear();
		subActionQueue.clear();
		messageQueue.clear();
	}
	
	public boolean isActionFinish()
	{
		boolean flag = true;
		if((messageQueue.size() != 0) || (subActionQueue.size() != 0))
			flag = false;
		
		return flag;
	}
}
