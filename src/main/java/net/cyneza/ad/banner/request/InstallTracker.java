package net.cyneza.ad.banner.request;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.List;

import net.cyneza.ad.banner.InstallReceiver;
import net.cyneza.ad.banner.service.BannerLog;

/**
 * Utilities for tracking package installs.
 */
public final class InstallTracker {
	private static final String TAG = "----->";

	/**
	 * Registers a receiver for package add, remove and change broadcasts, narrowed to one package
	 * name; any failure is logged and swallowed, so callers get no error.
	 */
	public static void registerInstallReceiver(Context baseContext, String packageName) {
		try {
			BannerLog.logError(TAG, "[MyEngineUtils]registInstallBoardCast()enter !");
			IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
			// The "package" scheme is required because these broadcasts carry a package: URI;
			// without it the filter matches nothing.
			filter.addDataScheme("package");
			InstallReceiver installReceiver = new InstallReceiver();
			installReceiver.packageFilter = packageName;
			// The receiver stays registered on this context until it is unregistered elsewhere.
			baseContext.registerReceiver(installReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
			BannerLog.logDebug(TAG, "[MyEngineUtils]registInstallBoardCast() failed: " + e);
		}
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		// Flags 0 fetches only basic info; apps with the system flag are skipped, so a system
		// package always yields false.
		List<PackageInfo> pakageInfoList = context.getPackageManager().getInstalledPackages(0);
		for (PackageInfo installPackage : pakageInfoList) {
			if ((installPackage.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0)
				continue;
			if (installPackage.packageName.equals(packageName))
				return true;
		}
		return false;
	}
}
