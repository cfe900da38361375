package com.jallatix.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import java.util.UUID;

public final class JallaTixManager {

    private static JallaTixManager instance = new JallaTixManager();

    public static JallaTixManager getInstance() {
        return instance;
    }

    private final HandlerThread handlerThread;
    private final Handler handler;
    private final MessageHandlerCallback messageCallback;
    private boolean initialized;

    private JallaTixManager() {
        this.initialized = false;
        this.handlerThread = new HandlerThread(UUID.randomUUID().toString(), Process.THREAD_PRIORITY_BACKGROUND);
        this.handlerThread.start();
        this.messageCallback = new MessageHandlerCallback();
        this.handler = new Handler(this.handlerThread.getLooper(), this.messageCallback);
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
        this.handlerThread.quit();
    }

    final class MessageHandlerCallback implements Handler.Callback {
        @Override
        public final boolean handleMessage(Message msg) {
            switch(msg.what) {
            case JallaTixCode.JallaTix_SDK_Init: {
                // 初始化模块
                // 请求模块
                RequestExecutor.getInstance();
                // 定时任务
                TaskScheduler.getInstance();
                ActionHandlerRegistry.getInstance();
                // 跟踪模块
                JallaTixTrackModule.getInstance();
                // 配置读取模块
                ConfigManager.getInstance();
                LocationHelper.getInstance();

                TrackTask task = new TrackTask();
                task.delay = 5L;
                task.period = 24 * 3600L;
                TaskScheduler.getInstance().schedule(task);
                CacheCleaner cleaner = new CacheCleaner();
                cleaner.delay = 5L;
                cleaner.period = 10 * 1000 * 3600L;
                cleaner.periodic = true;
                TaskScheduler.getInstance().schedule(cleaner);
                return true;
            }
            default:
                return false;
            }
        }

    }

    public final void initJallaTixManager(Context context) {
        if (this.initialized) {
            return;
        }
        // 初始化系统环境
        SdkEnvironment.init(context);
        // 初始化设备信息
        DeviceInfo.initDeviceInfo(context);
        // 初始化
        Message msg = this.handler.obtainMessage(JallaTixCode.JallaTix_SDK_Init);
        msg.sendToTarget();
        this.initialized = true;
    }

    public final void trackSystemEvent(Activity activity, String publishID, int appEvent) {
        this.initJallaTixManager(activity);
        if (appEvent != JallaTixEnviroment.App_Launching_Event && appEvent != JallaTixEnviroment.App_Terminating_Event) {
            return;
        }
        JallaTixAction action = new JallaTixAction();
        int networkType = DeviceInfo.getNetworkType(activity);
        action.params.putString("Network", DeviceInfo.networkTypeName(networkType));
        action.params.putString("Carrier",  DeviceInfo.getOperatorName(activity));
        action.params.putString("SystemEvent", String.valueOf(appEvent));
        if (appEvent == JallaTixEnviroment.App_Launching_Event) {
            action.params.putString("EventID", JallaTixEnviroment.SystemEvent.App_Launching);
        } else {
            action.params.putString("EventID", JallaTixEnviroment.SystemEvent.App_Terminating);
        }
        action.params.putString("EventObject", SdkEnvironment.appLabel);
        action.params.putString("AppVersion", SdkEnvironment.versionName);
        action.params.putString("PublishID", publishID);
        JallaTixTrackModule.getInstance().pushJallaTixAction(JallaTixCode.Track_System_Action, action);
    }


    public final void trackCustomEvent(Activity activity, String publishID, String eventName, String eventObject) {
        this.initJallaTixManager(activity);
        JallaTixAction action = new JallaTixAction();
        int networkType = DeviceInfo.getNetworkType(activity);
        action.params.putString("Network", DeviceInfo.networkTypeName(networkType));
        action.params.putString("Carrier", DeviceInfo.getOperatorName(activity));
        action.params.putString("SystemEvent", String.valueOf(JallaTixEnviroment.App_Customer_Event));
        action.params.putString("EventID", eventName);
        action.params.putString("EventObject", eventObject);
        action.params.putString("AppVersion", SdkEnvironment.versionName);
        action.params.putString("PublishID", publishID);
        JallaTixTrackModule.getInstance().pushJallaTixAction(JallaTixCode.Track_System_Action, action);
    }

    public final void trackStreamEvent(Activity activity, String event) {
        this.initJallaTixManager(activity);
        JallaTixAction action = new JallaTixAction();
        action.params.putString("TrackData", event);
        JallaTixTrackModule.getInstance().pushJallaTixAction(JallaTixCode.Track_Stream_Action, action);
    }

    public final void pushJallaTixMessage(JallaTixMessage msg) {
        RequestExecutor.getInstance().enqueue(msg);
    }

    public final void cancelJallaTixMessage(JallaTixMessage msg) {
        RequestExecutor.getInstance().cancel(msg);
    }
}
