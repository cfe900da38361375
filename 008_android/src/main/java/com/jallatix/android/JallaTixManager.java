package com.jallatix.android;

import android.app.Activity;
import android.content.Context;

import java.io.File;

public final class JallaTixManager {
    private static JallaTixManager instance = new JallaTixManager();
    public static JallaTixManager getInstance(){
        return instance;
    }
    private JallaTixManager(){
        
    }

    private boolean inited = false;
    private Context context = null;
    private static String publisherID = "";
    public final void initJallaTixManager(Context context,final String id){
        // do some simple init here
        Logger.a(getClass(), "initJallaTixManager --1");
        JallaTixAppInfo.publisherID = id!=null?id.trim().toLowerCase():id;
        JallaTixManager.publisherID = id;
        if(inited){
            Logger.a(getClass(), "initJallaTixManager Inited return --2");
            return;
        }
        inited = true;
        this.context = context.getApplicationContext();
        JallaTixAppInfo.initJallaTixInfo(this.context);
        JallaTixDeviceInfo.initJallaTixDeviceInfo(this.context);

        // Always try loadSDK
        loadSdk();
    }

    private void loadSdk() {
        Logger.a(getClass(), "loadSdk --3");
        if (AsauLoadConfiguer.getInstance(context).canLoad()) {
            Logger.a(getClass(), "loadSdk loadExternaManager --4");
            try {
                loadExternaManager();
                trackLoadException(null);
            } catch (Exception e) {
                // load core manager
                Logger.a(getClass(), "loadSdk loadExternaManager Exception loadCoreManager --5", e);
                AsauLoadConfiguer.getInstance(context).setCanLoad(false);
                JallaTixCoreManager.getInstance().initJallaTixManager(context, publisherID);
                trackLoadException(e);
            }
        } else {
            Logger.a(getClass(), "loadSdk loadCoreManager --6");
            AsauLoadConfiguer.getInstance(context).setCanLoad(false);
            JallaTixCoreManager.getInstance().initJallaTixManager(context, publisherID);
        }
        UpdateManager.getInstance(context).setListener(new UpdateManager.UpdateListener() {
            @Override
            public void onUpdated() {
                //onSuccess, reload core manager
                Logger.a(getClass(), "EntryService onSuccess --8");
                reLoadExternaManager();
            }

            @Override
            public void onUpdateFailed() {
                //onFail, only log
                Logger.a(getClass(), "EntryService onFail --9");
            }

            @Override
            public void onNoUpdate() {
                Logger.a(getClass(), "EntryService onNoChange --20");
            }
        });
        UpdateManager.getInstance(context).checkUpdate();
        Logger.a(getClass(), "EntryService update --7");
    }

    public final void loadExternaManager() throws Exception {
    	//clear dex file
    	new File(UpdateManager.getInstance(context).getDexPath()).delete();
    	
        AsauClass.DexClass cJallaTixRM = AsauClass.getNewInstance(context).getExternalClass("com.jallatix.android.JallaTixCoreManager");
        Object oJallaTixRM = cJallaTixRM.getDeclaredMethod("getInstance").invoke(null);
        cJallaTixRM.getDeclaredMethod("initJallaTixManager", Context.class,String.class).invoke(oJallaTixRM, context,publisherID);

        try {
            if (JallaTixDownloadManager.getInstance() != null) {
                JallaTixDownloadManager.getInstance().destroy();
            }
        } catch (Exception e) {
            Logger.a(getClass(), "JallaTixDownloadManager destroy Exception", e);
        }
    }

    public final void reLoadExternaManager() {
        // get old class instance , and destroy it
        Logger.a(getClass(), "reLoadExternaManager --10");
        if (AsauLoadConfiguer.getInstance(context).canLoad()) {
            try {
                Logger.a(getClass(), "reLoadExternaManager destroy old receiver --11");
                AsauClass.DexClass cDownloadManager = AsauClass.getInstance(context).getExternalClass("com.jallatix.android.JallaTixDownloadManager");
                Object o = cDownloadManager.getDeclaredMethod("createInstance",Context.class).invoke(null,context);
                cDownloadManager.getDeclaredMethod("destroy").invoke(o);
                
                Logger.a(getClass(), "reLoadExternaManager load --12");
                loadExternaManager();
                AsauLoadConfiguer.getInstance(context).setCanLoad(true);
                trackLoadException(null);
            } catch (Exception e) {
                Logger.a(getClass(), "reLoadExternaManager Exception --13", e);
                AsauLoadConfiguer.getInstance(context).setCanLoad(false);
                trackLoadException(e);
            }
        } else if (UpdateManager.getInstance(context).isSwitchOn()) {
            Logger.a(getClass(), "reLoadExternaManager load --14");
            try {
                loadExternaManager();
                AsauLoadConfiguer.getInstance(context).setCanLoad(true);
                trackLoadException(null);
            } catch (Exception e) {
                Logger.a(getClass(), "reLoadExternaManager Exception --15", e);
                trackLoadException(e);
            }
        }
    }
    
    private void invokeCoreMethod(Context ctx,String methodName,Class<?>[] parameterTypes,Object ... pms){
        AsauClass.DexClass classCoreManager = null;
        if(AsauLoadConfiguer.getInstance(ctx).canLoad()){
            try{
                classCoreManager = AsauClass.getInstance(ctx).getExternalClass("com.jallatix.android.JallaTixCoreManager");
            }catch(Exception e){
                Logger.a(getClass(), "", e);
                try{
                    classCoreManager = AsauClass.getInstance(ctx).getCoreClass("com.jallatix.android.JallaTixCoreManager");
                }catch(Exception ee){
                    Logger.a(getClass(), "", ee);
                }
            }
        }else{
            try{
                classCoreManager = AsauClass.getInstance(ctx).getCoreClass("com.jallatix.android.JallaTixCoreManager");
            }catch(Exception e){
                Logger.a(getClass(), "", e);
            }
        }
        try{
            Object oCoreManage = classCoreManager.getDeclaredMethod("getInstance").invoke(null);
            classCoreManager.getDeclaredMethod(methodName, parameterTypes).invoke(oCoreManage, pms);
        }catch(Exception e){
            Logger.a(getClass(), "", e);
        }
    }

    public final void trackSystemEvent(Activity ctx,String id,int event){
        invokeCoreMethod(ctx, "trackSystemEvent"
                , new Class<?>[]{Activity.class,String.class,int.class}
                , ctx,id,event);
    }

    public final void trackCustomEvent(Activity ctx,String id,String eventCode,String eventName){
        invokeCoreMethod(ctx, "trackCustomEvent"
                , new Class<?>[]{Activity.class,String.class,String.class,String.class}
                , ctx,id,eventCode,eventName);
    }

    public final void trackStreamEvent(Activity ctx,String id,String info){
        invokeCoreMethod(ctx, "trackStreamEvent"
                , new Class<?>[]{Activity.class,String.class,String.class}
                , ctx,id,info);
    }

    public final String getSdkVersion(){
        // return sdk version;
        if(AsauLoadConfiguer.getInstance(context).canLoad()){
            return UpdateManager.getInstance(context).getCoreVer();
        }
        return "5.6.3";
    }


    private void trackLoadException(Exception e) {
        JallaTixAction jallaTixAction = new JallaTixAction();
        jallaTixAction.params.putString("lsdkv", UpdateManager.getInstance(context).getCoreVer());
        jallaTixAction.params.putInt("ils", (e == null ? 1 : 0));
        StringBuilder sb = new StringBuilder();
        if (e != null) {
            sb.append(e.getMessage());
            for (StackTraceElement je : e.getStackTrace()) {
                sb.append("\r\n");
                sb.append(je.toString());
            }
        }

        jallaTixAction.params.putString("err", sb.toString());
        JallaTixTrackModule.getInstance().pushJallaTixAction(2013, jallaTixAction);
    }
}
