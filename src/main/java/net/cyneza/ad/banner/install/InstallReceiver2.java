/*
 * Handles a package-added broadcast for apps the SDK is tracking. If the new package has an
 * AdSchedule in SdkConfig's cache, the handler stamps the end time, commits an install log and
 * stores the app in InstalledAppStore. It then launches the app, cancels its notification and
 * unregisters the calling receiver. Packages with no cache entry are ignored. The cache entry is
 * removed first, so a second broadcast for the same package stops at the containsKey check.
 */
package net.cyneza.ad.banner.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Date;

import net.cyneza.ad.banner.installed.InstalledAppDesc;
import net.cyneza.ad.banner.installed.InstalledAppStore;
import net.cyneza.ad.banner.model.AdData;
import net.cyneza.ad.banner.model.AdSchedule;
import net.cyneza.ad.banner.model.BannerRecord;
import net.cyneza.ad.banner.service.BannerLog;
import net.cyneza.ad.banner.service.NotificationHelper;
import net.cyneza.ad.banner.service.SdkConfig;
import net.cyneza.ad.banner.tracking.LogDispatcher;

public class InstallReceiver2 {
    private static final String TAG = "----->" == null ? "MyAddPackageAction" : "----->";
    
	/**
	 * Lazily creates the one shared instance; synchronized so concurrent first calls get the same
	 * object.
	 */
	public static final synchronized InstallReceiver2 getInstance() {
		if (instance == null) {
			instance = new InstallReceiver2();
		}
		return instance;
	}

	private static InstallReceiver2 instance = null;

	public void onReceive2(BroadcastReceiver receiver, Context context, Intent intent) {
	    // For a package broadcast the data URI has the form "package:com.example.app", so the
	    // scheme-specific part is the bare package name.
	    String packageName = intent.getData().getSchemeSpecificPart();
	    if(SdkConfig.getInstance().cache.containsKey(packageName) == false){
	        return;
	    }
	    try{
	        BannerLog.logError(TAG, "[MyAddPackageAction] onReceive() ACTION_PACKAGE_ADDED packageName="+packageName);
	        // A key that is present with a null value passes containsKey but reaches the else
	        // branch below.
	        AdSchedule schedule = (AdSchedule)SdkConfig.getInstance().cache.get(packageName);
	        if(schedule != null){
	            SdkConfig.getInstance().cache.remove(packageName);
	            schedule.endDate = new Date();
	            // endDate must be set before both calls, because the install log and the stored
	            // install time both read it.
	            prepareInstallLog(context, schedule);
	            reportInstallStat(context, schedule);
	            try {
	                PackageManager pm = context.getPackageManager();
	                // getLaunchIntentForPackage returns null for a package with no launcher
	                // activity; startActivity then throws, and the failure is only logged.
	                Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
	                context.startActivity(launchIntent);
	                BannerLog.logError(TAG, "[MyAddPackageAction]commitInstallLogTask() start app :"+packageName);
	            } catch (Exception e) {
	                e.printStackTrace();
	                BannerLog.logDebug(TAG, "[MyAddPackageAction]commitInstallLogTask() failed! start app :"+packageName);
	            }
	            clearInstallFile(context, schedule.ad);
	            // The receiver must be registered on this context; otherwise unregisterReceiver
	            // throws and the outer catch logs the exception.
	            context.unregisterReceiver(receiver);
	        }
	        else{
                BannerLog.logError(TAG, "[AdPushReceiver] onReceive() ACTION_PACKAGE_ADDED installVo is null !");
            }
	    }catch(Exception e){
	        e.printStackTrace();
            BannerLog.logDebug(TAG, "[MyAddPackageAction] Intent.ACTION_PACKAGE_ADDED failed! packageName :" + packageName+" !e:"+e);
        }
	}
	
	private void clearInstallFile(Context context, AdData adData) {
		NotificationHelper.cancelNotification(context, adData.getNotificationId());
	}

	private boolean prepareInstallLog(Context context, AdSchedule schedule) {
		// A missing time is set to the current moment so the log never carries a null date.
		if(schedule.startDate == null){
            schedule.startDate = new Date();
        }
        if(schedule.endDate == null){
            schedule.endDate = new Date();
        }
        BannerLog.logError(TAG, String.format("[commit install log ] StartTime time long:%d", schedule.startDate.getTime()));
        return commitInstallLog(context, schedule);
    }

	/**
	 * 安装统计
	 */
	private void reportInstallStat(Context context, AdSchedule installVo) {
		InstalledAppDesc pkgDesc = new InstalledAppDesc(installVo.ad.appName, installVo.ad.packageName, installVo.ad.versionName);
		pkgDesc.installCount = installVo.ad.installCount;
		pkgDesc.installTime = installVo.endDate;
		new InstalledAppStore().add(pkgDesc);
	}

	private boolean commitInstallLog(Context context, AdSchedule installVo) {
		BannerRecord br = new BannerRecord(installVo.ad.adId, installVo.ad.recordKey);
		br.setStartDate(installVo.startDate);
		br.setEndDate(installVo.endDate);
        br.isDeliverable();
		LogDispatcher.getInstance().dispatch(context);
		// Always reports success, whatever the dispatcher does.
		return true;
	}
}
