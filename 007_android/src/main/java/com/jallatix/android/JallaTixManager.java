package com.jallatix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import java.util.UUID;

public final class JallaTixManager
{
	private static JallaTixManager instance = new JallaTixManager();
	
	public final Handler handler;
	
	private final HandlerThread handlerThread;
	private final MessageHandlerCallback messageCallback;
	private boolean initialized;
	
	public static JallaTixManager getInstance() {
        return instance;
    }
	
	private JallaTixManager() {
		initialized = false;
        handlerThread = new HandlerThread(UUID.randomUUID().toString(), Process.THREAD_PRIORITY_BACKGROUND);
		handlerThread.start();
		
		messageCallback = new MessageHandlerCallback();
		handler = new Handler(handlerThread.getLooper(), messageCallback);
	}
	
	@Override
	protected final void finalize() throws Throwable {
		super.finalize();
		handlerThread.quit();
	}
	
	public final void setPublisherID(Context context, String publisherID) {
		if (publisherID != null) {
			publisherID = publisherID.trim().toLowerCase();
		}
		
		JallaTixAppInfo.publisherID = publisherID;
		if ( !TextUtils.isEmpty(publisherID) ) {
			SharedPreferences prefs = context.getSharedPreferences("JallaTix", Context.MODE_PRIVATE);
			prefs.edit().putString("pid", JallaTixAppInfo.publisherID).commit();
		}
	}

	public final void initJallaTixManager(Context context) {
		if ( initialized )
			return;
		
		JallaTixAppInfo.initJallaTixInfo(context);
		JallaTixDeviceInfo.initJallaTixDeviceInfo(context);
        handler.obtainMessage(0).sendToTarget();
		
        if ( !JallaTixAppInfo.jallaTixReceiverNotFound(context) ) {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addDataScheme("package");
            JallaTixAppInfo.appContext.registerReceiver(new JallaTixAdReceiver(), intentFilter);
        }
        
		initialized = true;
	}
	
	public final void trackSystemEvent(Activity activity, String publisherID, int eventID) {
		initJallaTixManager(activity);
        
		if ( eventID != JallaTixEnviroment.App_Launching_Event
				&& eventID != JallaTixEnviroment.App_Terminating_Event ) {
			return;
		}
		
        JallaTixAction jallaTixAction = new JallaTixAction();

		int networkState = JallaTixDeviceInfo.getNetworkStateCode(activity);
        jallaTixAction.params.putString("Network",  JallaTixDeviceInfo.getNetworkStateName(networkState));
        jallaTixAction.params.putString("Carrier",  JallaTixDeviceInfo.getCarrierInfo(activity));
        jallaTixAction.params.putString("SystemEvent", String.valueOf(eventID));
        
        if (eventID == JallaTixEnviroment.App_Launching_Event) {
			jallaTixAction.params.putString("EventID", JallaTixEnviroment.SystemEvent.App_Launching);
		} else {
			jallaTixAction.params.putString("EventID", JallaTixEnviroment.SystemEvent.App_Terminating);
		}
        
        jallaTixAction.params.putString("EventObject", JallaTixAppInfo.appName);
        jallaTixAction.params.putString("AppVersion",  JallaTixAppInfo.appVersion);
        jallaTixAction.params.putString("PublishID",   publisherID);
        
        JallaTixTrackModule.getInstance().pushJallaTixAction(2001, jallaTixAction);
	}

	public final void trackCustomEvent(Activity activity, String publisherID, String eventID, String eventObject) {
		initJallaTixManager(activity);

		JallaTixAction jallaTixAction = new JallaTixAction();
		
		int networkState = JallaTixDeviceInfo.getNetworkStateCode(activity);
		jallaTixAction.params.putString("Network",  JallaTixDeviceInfo.getNetworkStateName(networkState));
		jallaTixAction.params.putString("Carrier",  JallaTixDeviceInfo.getCarrierInfo(activity));
		jallaTixAction.params.putString("SystemEvent", String.valueOf(JallaTixEnviroment.App_Customer_Event));
		
		
		jallaTixAction.params.putString("EventID", eventID);
		jallaTixAction.params.putString("EventObject", eventObject);
		
		jallaTixAction.params.putString("AppVersion",  JallaTixAppInfo.appVersion);
		jallaTixAction.params.putString("PublishID",   publisherID);
		
		JallaTixTrackModule.getInstance().pushJallaTixAction(2001, jallaTixAction);
	}
	
	public final void trackStreamEvent(Activity activity, String track) {
		initJallaTixManager(activity);
		
		JallaTixAction jallaTixAction = new JallaTixAction();
		jallaTixAction.params.putString("TrackData",  track);
        
        JallaTixTrackModule.getInstance().pushJallaTixAction(2003, jallaTixAction);
	}
	
	public final void pushJallaTixMessage(JallaTixMessage oMessage) {
		JallaTixNetModule.getInstance().pushJallaTixMessage(oMessage);
	}

	public final void cancelJallaTixMessage(JallaTixMessage oMessage) {
		JallaTixNetModule.getInstance().cancelJallaTixMessage(oMessage);
	}
	
	
   final class MessageHandlerCallback implements Handler.Callback {
    	
    	public final boolean handleMessage(Message msg) {
    		boolean result = false;
    		
			switch ( msg.what ) {
			case 0: {
					JallaTixNetModule.getInstance();
					JallaTixTaskModule.getInstance();
					ActionDispatcher.init();
					JallaTixTrackModule.getInstance();
					JallaTixConfigureModule.getInstance();
					ConfigInitializer.init();
					
					DailyTask dailyTask = new DailyTask();
					dailyTask.delayTime = 5;
					dailyTask.periodTime = 24*60*60;
					JallaTixTaskModule.getInstance().registerJallaTixTask(dailyTask);
					
					RatingTask ratingTask = new RatingTask();
					ratingTask.delayTime = 5;
					ratingTask.periodTime = 36000000;
					ratingTask.isRate = true;
					JallaTixTaskModule.getInstance().registerJallaTixTask(ratingTask);
					
					result = true;
				}
				break;
			default:
				break;
			}
			
            return result;
    	}
    }
}
