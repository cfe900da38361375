/*
 * Listens for package broadcasts and acts only on the package named in packageFilter. An ADDED
 * broadcast is delegated to InstallReceiver2. A REPLACED broadcast removes the package from
 * SdkConfig's cache and unregisters this receiver. INSTALL and REMOVED are accepted but do
 * nothing.
 */
package net.cyneza.ad.banner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.cyneza.ad.banner.install.InstallReceiver2;
import net.cyneza.ad.banner.service.BannerLog;
import net.cyneza.ad.banner.service.SdkConfig;

public class InstallReceiver extends BroadcastReceiver {

	private static final String TAG = "----->" == null ? 
			"InstallReceiver" : "----->";
	
	/**
	 * 监听的包名
	 */
	public String packageFilter;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		// Android支持android.intent.action.PACKAGE_ADDED, 
		//android.intent.action.PACKAGE_REMOVED,和android.intent.action.PACKAGE_INSTALL在安装,卸装,替换的时候回调
		Uri uri = intent.getData();
		// For package broadcasts the data URI's scheme-specific part is the package name.
		String packageName = uri.getSchemeSpecificPart();
		BannerLog.logError(TAG, "[InstallReceiver]onReceive() packageName=" + packageName);
		// Matching ignores case, so "Com.A" matches "com.a".
		if (packageFilter == null || packageName.compareToIgnoreCase(packageFilter) != 0) {
			return;
		}
		BannerLog.logError(TAG, "[InstallReceiver]onReceive() action=" + intent.getAction() + 
				";filterPackageName=" + packageFilter);
		if ("android.intent.action.PACKAGE_INSTALL".equals(intent.getAction())) {	
		} else if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {
			InstallReceiver2.getInstance().onReceive2(this, context, intent);
		} else if ("android.intent.action.PACKAGE_REMOVED".equals(intent.getAction())) {
		} else if ("android.intent.action.PACKAGE_REPLACED".equals(intent.getAction())) {//覆盖安装
			// Unregisters only when a cache entry existed; otherwise the receiver stays
			// registered.
			if (SdkConfig.getInstance().cache.containsKey(packageName)) {
				SdkConfig.getInstance().cache.remove(packageName);
				context.unregisterReceiver(this);
			}
		}
	}
}
