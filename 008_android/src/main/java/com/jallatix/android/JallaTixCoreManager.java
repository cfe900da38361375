/*
 * Process-wide singleton that sets up the SDK and turns tracking calls into actions queued on the
 * track module. Each track method first calls initJallaTixManager, which stores a normalized
 * publisher ID and fills app and device info. On the first call only, it also creates the download
 * manager and posts message 0 to a background HandlerThread. MessageCallback handles that message
 * on the background looper by creating the module singletons and registering two periodic tasks.
 */
package com.jallatix.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import java.util.UUID;

final class JallaTixCoreManager {

	/**
	 * Bound to handlerThread's looper, so messages sent here run in MessageCallback on that
	 * thread, not on the caller's thread.
	 */
	public final Handler handler;
	
	private boolean initialized = false;
	
	/**
	 * Named with a random UUID and given 10 as its priority; it is started in the constructor so
	 * its looper exists before the handler is built.
	 */
	private final HandlerThread handlerThread = new HandlerThread(UUID.randomUUID().toString(), 10);
	
	private final MessageCallback callback;

	/**
	 * Created eagerly, so the background thread starts as soon as the class is loaded.
	 */
	private static JallaTixCoreManager instance = new JallaTixCoreManager();
	
	public static JallaTixCoreManager getInstance() { 
		return instance; 
	}
	
	private JallaTixCoreManager(){
		// start() must come before getLooper(), which returns the looper of the running thread.
		handlerThread.start();
		callback = new MessageCallback();
		handler = new Handler(handlerThread.getLooper(),callback);
	}

	@Override
	protected final void finalize() throws Throwable {
		super.finalize();
		handlerThread.quit();
	}
	
	public final void initJallaTixManager(Context context, String publisherID){
		// A null ID skips normalization and stays null; " ABC " becomes "abc".
		if(publisherID != null){
			publisherID = publisherID.trim().toLowerCase();
		}
		// The static field is overwritten even with null or empty, but only a non-empty ID is
		// saved to the "JallaTix" preferences under "pid".
		JallaTixAppInfo.publisherID = publisherID;
		if(!TextUtils.isEmpty(JallaTixAppInfo.publisherID)) {
			SharedPreferences sharedPreferences = context.getSharedPreferences("JallaTix", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("pid", JallaTixAppInfo.publisherID);
			editor.commit();
		}
		initJallaTixManager(context);
	}
	
	public final void initJallaTixManager(Context context){
		// Later calls return here, so message 0 is posted and device info is read only once; the
		// publisher-ID overload still updates the ID before reaching this.
		if(initialized) return;
		JallaTixAppInfo.initJallaTixInfo(context);
		JallaTixDeviceInfo.initJallaTixDeviceInfo(context);
		JallaTixDownloadManager.createInstance(context.getApplicationContext());
		Message message = handler.obtainMessage(0);
		message.sendToTarget();
		initialized = true;
	}
	
	/**
	 * Only type 1 or 2 builds an action; any other type only runs initialization. PublishID
	 * receives the raw argument, not the trimmed lower-case value.
	 */
	public final void trackSystemEvent(Activity activity, String publisherID,final int type){
		initJallaTixManager(activity, publisherID);
		// 1 = activate, 2 = close
		if(type==1 || type==2){
			final JallaTixAction action = new JallaTixAction();
			final int networkStatus = JallaTixDeviceInfo.getNetworkState(activity);
			action.params.putString("Network", JallaTixDeviceInfo.getNetworkStateName(networkStatus));
			action.params.putString("Carrier", JallaTixDeviceInfo.getCarrierName(activity));
			
			action.params.putString("SystemEvent", String.valueOf(type));
			if(type == 1){
				action.params.putString("EventID", "In");
			}else{
				action.params.putString("EventID", "Out");
			}
			action.params.putString("EventObject", JallaTixAppInfo.appName);
			action.params.putString("AppVersion", JallaTixAppInfo.appVersion);
			action.params.putString("PublishID", publisherID);
			// Shares action code 2001 with trackCustomEvent; the SystemEvent value ("1"/"2" here,
			// "0" there) tells the two apart.
			JallaTixTrackModule.getInstance().pushJallaTixAction(2001, action);
		}
	}
		
	public final void trackCustomEvent(Activity activity, String publisherID, String eventID, String eventObject){

		initJallaTixManager(activity, publisherID);
		
		JallaTixAction action = new JallaTixAction();
		
		final int networkStatus = JallaTixDeviceInfo.getNetworkState(activity);
		action.params.putString("Network", JallaTixDeviceInfo.getNetworkStateName(networkStatus));
		action.params.putString("Carrier", JallaTixDeviceInfo.getCarrierName(activity));
		
		action.params.putString("SystemEvent", String.valueOf(0));
		action.params.putString("EventID", eventID);
		action.params.putString("EventObject", eventObject);
		action.params.putString("AppVersion", JallaTixAppInfo.appVersion);
		action.params.putString("PublishID", publisherID);

		JallaTixTrackModule.getInstance().pushJallaTixAction(2001, action);
	}
	
	public final void trackStreamEvent(Activity activity, String publisherID, String trkData) {
		initJallaTixManager(activity, publisherID);
		JallaTixAction action = new JallaTixAction();
		// Stream events carry only TrackData under code 2003, with no network, carrier or version
		// fields.
		action.params.putString("TrackData", trkData);
		JallaTixTrackModule.getInstance().pushJallaTixAction(2003, action);
	}
	
	private final class MessageCallback implements Handler.Callback{

		@Override
		public boolean handleMessage(final Message message) {

			// Only what == 0 is handled; returning false for anything else lets the Handler's own
			// handleMessage run.
			switch(message.what){
				case 0:{
					// set up the modules and register the periodic tasks
					JallaTixNetModule.getInstance();
					JallaTixTaskModule.getInstance();
					SlotModule.getInstance();
					JallaTixTrackModule.getInstance();
					JallaTixConfigureModule.getInstance();
					
					LocationHelper.getInstance();
					
					OrientationSensor.getInstance();
					
					// The task module was created just above, so registration has a live instance
					// to add to.
					TrackTask trackTask = new TrackTask();
					trackTask.delayTime = 5;
					trackTask.periodTime = 86400;
					JallaTixTaskModule.getInstance().registerJallaTixTask(trackTask);
					
					CacheCleanupTask cacheCleanupTask = new CacheCleanupTask();
					cacheCleanupTask.delayTime = 5;
					// 10*60*60*1000 = 36,000,000, and isRate is set only here; trackTask uses
					// 86400 with isRate left at its default, and the task module decides the
					// units.
					cacheCleanupTask.periodTime = 10*60*60*1000;
					cacheCleanupTask.isRate = true;
					JallaTixTaskModule.getInstance().registerJallaTixTask(cacheCleanupTask);
				}
				return true;
			}
			return false;

		}

	}
}
