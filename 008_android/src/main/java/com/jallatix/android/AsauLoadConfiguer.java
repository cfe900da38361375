package com.jallatix.android;

import android.content.Context;

import java.io.File;

public class AsauLoadConfiguer {
	private static AsauLoadConfiguer instance;
	private static Context appContext;
	private static boolean enabled = true;
	
	private AsauLoadConfiguer(Context context){
		appContext = context;
	}
	public static AsauLoadConfiguer getInstance(Context context) {
		if (instance == null) {
			instance = new AsauLoadConfiguer(context);
		}
		return instance;
	}
	
	public boolean getASAUSwitch(){
		return UpdateManager.getInstance(appContext).isSwitchOn();
	}

	public boolean checkExternalJar() {
		UpdateManager instance = UpdateManager.getInstance(appContext);
		File outPutFile = new File(instance.getJarPath());
		return outPutFile.exists();
	}
	
	public boolean checkVersion(){
		UpdateManager instance = UpdateManager.getInstance(appContext);
		String coreVer = instance.getCoreVer();
		String appVer = UpdateManager.compareVersions(coreVer, "5.6.3");
		if(appVer.equals(coreVer)){
			return true;
		}
		return false;
	}
	
	public boolean canLoad(){
		if(checkExternalJar()&&getASAUSwitch()&&enabled&&checkVersion()){
			return true;
		}else{
			return false;
		}
	}
	
	public void setCanLoad(boolean temp){
		enabled = temp;
	}
}
