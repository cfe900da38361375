package com.jallatix.android;

import android.content.Context;

import java.io.File;

public class AsauLoadConfiguer {

	private static boolean sCanLoad = true;

	private static AsauLoadConfiguer ourInstance;

	private AsauLoadConfiguer(Context context) {
		sContext = context;
	}

	public static AsauLoadConfiguer getInstance(Context context) {
		if (ourInstance == null) {
			ourInstance = new AsauLoadConfiguer(context);
		}
		return ourInstance;
	}

	private static Context sContext;

	public boolean getASAUSwitch() {
		return JallaTixEntryService.getInstace(sContext).isSwitch();
	}

	public boolean checkExternalJar() {
		String jarPath = JallaTixEntryService.getInstace(sContext).getJarPath();
		return new File(jarPath).exists() ? true : false;
	}

	public boolean checkVersion() {
		String version = JallaTixEntryService.getInstace(sContext).getVersion();
		return JallaTixEntryService.maxVer(version, "6.4.1")
				.equals(version) ? true : false;
	}

	public boolean canLoad() {
		if (checkExternalJar() && getASAUSwitch() && sCanLoad && checkVersion()) {
			return true;
		}
		return false;
	}

	public void setCanLoad(boolean b) {
		sCanLoad = b;
	}
}
