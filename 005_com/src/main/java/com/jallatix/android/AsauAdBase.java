package com.jallatix.android;

import android.content.Context;

abstract class AsauAdBase{
	
	private AsauClass.DexClass mAdClass = null;
	private Object mAdInstance = null;
	protected Context mContext = null;
	
	abstract String getExternalClassPath();
	abstract String getCoreClassPath();
	
	protected void initAd(Context context, Class<?>[] cls, Object[] obj){
		mContext = context;
		initAdClass(context);
		newInstance(context, cls, obj);
	}
	
	protected void newInstance(Context context, Class<?>[] cls, Object[] obj){
		try {
			mAdInstance = mAdClass.newInstance(cls, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void initAdClass(Context context){
		if(JallaTixAppInfo.sAppContext == null){//判断context是否存在，不存在先初始化
			JallaTixManager.getInstance().initJallaTixManager(context, JallaTixAppInfo.publisherID);
		}
		if(getCanLoad(context)) {
			try {
				mAdClass = AsauClass.getInstance(context).
						getExternalClass(getExternalClassPath());
			} catch (Exception e) { // 外部加载失败时，尝试本地类加载，并设置JAR包为不可加载。
				e.toString();
				setCanLoad(context, false);
				try {
					mAdClass = AsauClass.getInstance(context).
							getCoreClass(getCoreClassPath());
					
				} catch (Exception e1){
					e1.printStackTrace();
				}
			}
		} else{ //JAR包不可加载，则加载本地类。
			try {
				mAdClass = AsauClass.getInstance(context).
						getCoreClass(getCoreClassPath());
				
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
	
	protected Object getAdInstance(){
		return mAdInstance;
	}
	protected Object invokeMethod(String methodName, Class<?>[] paramTypes, Object...arguments){
		Object returnObj = null;
		try{
			returnObj = mAdClass.invoke(methodName, paramTypes, arguments);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return returnObj;
	}
	
	private boolean getCanLoad(Context context){
		return AsauLoadConfiguer.getInstance(context).canLoad(); 
	}
	
	private void setCanLoad(Context context, boolean b){
		AsauLoadConfiguer.getInstance(context).setCanLoad(b);
	}
}
