package com.jallatix.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import java.util.UUID;

@SuppressWarnings("unused")
public final class JallaTixManager {
	
	private static JallaTixManager instance = new JallaTixManager();
	
	public static JallaTixManager getInstance() {
		return instance;
	}
	
	private boolean initialized = false;
	
	public final Handler handler;
	
	private final HandlerThread workerThread;
	
	private final InitCallback callback;
	
	@Override
	protected final void finalize() throws Throwable {
		super.finalize();
		workerThread.quit();
	}
	
	private JallaTixManager() {
		// A random name keeps each worker thread distinct. Background priority keeps it from
		// competing with the UI thread.
		workerThread = new HandlerThread(UUID.randomUUID().toString(), Process.THREAD_PRIORITY_BACKGROUND);
		workerThread.start();
		
		callback = new InitCallback();
		
		handler = new Handler(workerThread.getLooper(),callback);
	}
	
	private final class InitCallback implements Handler.Callback {
		private JallaTixManager manager = JallaTixManager.this;
		
		public final boolean handleMessage(Message msg) {
			switch(msg.what) {
			case 0:
				manager.initDefault();
				break;
			default:
				return false;
			}
			return true;
		}
	}
	
	/**
	 * Calling each getInstance creates the module singletons on the worker thread before the
	 * periodic tasks are handed to the task module.
	 */
	private final void initDefault() {
		JallaTixNetModule.getInstance();
		JallaTixTaskModule.getInstance();
		JallaTixAdModule.getInstance();
		JallaTixTrackModule.getInstance();
		JallaTixConfigureModule.getInstance();
		JallaTixGPSModule.getInstance();
		JallaTixDeviceInfoTask task = new JallaTixDeviceInfoTask();
		task.delayTime = 5L;
		// 24 * 60 * 60 = 86400, in whatever unit the task module reads periodTime.
		task.periodTime = 24 * 60 * 60;
		JallaTixTaskModule.getInstance().registerJallaTixTask(task);
		JallaTixCleanCacheTask task2 = new JallaTixCleanCacheTask();
		task2.delayTime = 5L;
		task2.periodTime = 36000000L;
		task2.isRate = true;
		JallaTixTaskModule.getInstance().registerJallaTixTask(task2);
	}
	
	/**
	 * Returns early after the first call. App and device info are filled synchronously on the
	 * calling thread, before message 0 queues initDefault on the worker, so they are ready when
	 * the modules start.
	 */
	public final void initJallaTixManager(Context context) {
		
		if(true == initialized) {
			return;
		}
		
		JallaTixAppInfo.initJallaTixInfo(context);
		JallaTixDeviceInfo.initJallaTixDeviceInfo(context);
		
		Message message = handler.obtainMessage(0);
		message.sendToTarget();
		
		initialized = true;
	}
	
	public final void trackSystemEvent(Activity activity,String publisherId,int event) {
		
		// Every track call initializes first, so callers need not call initJallaTixManager
		// themselves.
		initJallaTixManager(activity);
		
		// Only launch and terminate events are tracked. Any other code returns once initialization
		// is done.
		if(event != JallaTixEnviroment.App_Launching_Event && event != JallaTixEnviroment.App_Terminating_Event) return;
		JallaTixAction action = new JallaTixAction();
		
		int ns = JallaTixDeviceInfo.getNetWorkState(activity);
		action.params.putString("Network", JallaTixDeviceInfo.getNetworkStateName(ns));
		
		String carrier = JallaTixDeviceInfo.getCarrierInfo(activity);
		action.params.putString("Carrier", carrier);
		
		action.params.putString("SystemEvent", String.valueOf(event));
		if(event == JallaTixEnviroment.App_Launching_Event) {
			action.params.putString("EventID", JallaTixEnviroment.SystemEvent.App_Launching);
		}else{
			action.params.putString("EventID", JallaTixEnviroment.SystemEvent.App_Terminating);
		}
		action.params.putString("EventObject", JallaTixAppInfo.appName);
		action.params.putString("AppVersion", JallaTixAppInfo.appVersion);
		action.params.putString("PublishID", publisherId);
		
		
		// System and custom events share message 2001. Stream data goes through 2003.
		JallaTixTrackModule.getInstance().pushJallaTixAction(2001, action);
		
	}
	
	public final void trackCustomEvent(Activity activity,String publisherId,String eventStr,String eventObjectStr) {
		initJallaTixManager(activity);
		
		JallaTixAction action = new JallaTixAction();
		
		int ns = JallaTixDeviceInfo.getNetWorkState(activity);
		action.params.putString("Network", JallaTixDeviceInfo.getNetworkStateName(ns));
		
		String carrier = JallaTixDeviceInfo.getCarrierInfo(activity);
		action.params.putString("Carrier", carrier);
		
		action.params.putString("SystemEvent", String.valueOf(JallaTixEnviroment.App_Customer_Event));
		action.params.putString("EventID", eventStr);
		action.params.putString("EventObject", eventObjectStr);
		action.params.putString("AppVersion", JallaTixAppInfo.appVersion);
		action.params.putString("PublishID", publisherId);
		
		JallaTixTrackModule.getInstance().pushJallaTixAction(2001, action);
	}
	
	public final void trackStreamEvent(Activity mActivity,String streamEvent) {
		this.initJallaTixManager(mActivity);
		JallaTixAction action = new JallaTixAction();
		action.params.putString("TrackData", streamEvent);
		JallaTixTrackModule.getInstance().pushJallaTixAction(2003, action);
	}

    public final void pushJallaTixMessage(JallaTixMessage msg){
    	JallaTixNetModule.getInstance().pushJallaTixMessage(msg);
    }

    public final void cancelJallaTixMessage(JallaTixMessage msg){
    	JallaTixNetModule.getInstance().cancelJallaTixMessage(msg);
    }
	
}
