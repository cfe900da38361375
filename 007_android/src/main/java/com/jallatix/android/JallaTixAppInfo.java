package com.jallatix.android;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;

import java.io.File;

public final class JallaTixAppInfo {
    public static String publisherID = "";
    public static String deployChannel = "";
    public static String packageName = "";
    public static String appName = "";
    public static String appVersion = "";
    public static String packageCacheDir = null;
    public static String packageDataDir = null;
    public static long activeTime = 0;
    private static boolean initialized = false;
    public static Context appContext = null;

    public final static boolean initJallaTixInfo(Context context) {
        if (initialized) {
            return initialized;
        }
        appContext = context.getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        PackageInfo packageInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            deployChannel = metaData != null ? metaData.getString("Jallatix_channel") : null;
            if (deployChannel == null) {
                deployChannel = "jallaTixSDK";
            }

            packageName = context.getPackageName();
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            appVersion = packageInfo.versionName;
            appName = context.getApplicationInfo().loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
        } catch (Exception exception) {
        }

        File cacheDirFile = context.getCacheDir();
        if (cacheDirFile != null) {
            packageCacheDir = cacheDirFile.getAbsolutePath();
        } else {
            packageCacheDir = "/data/data/" + packageName + "/cache";
        }
        File filesDirFile = context.getFilesDir();
        if (filesDirFile != null) {
            packageDataDir = filesDirFile.getAbsolutePath();
        } else {
            packageDataDir = "/data/data/" + packageName + "/files";
        }
        if (Build.VERSION.SDK_INT >= 9) {
            BroadcastReceiver receiver = new DownloadCompleteReceiver();
            appContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }

        initialized = true;
        return true;
    }

    private static Boolean serviceNotFound = null;
    public static boolean jallaTixServiceNotFound(Context context) {
        if (serviceNotFound != null) {
            return serviceNotFound;
        }
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(context, JallaTixApkService.class);
        ResolveInfo info = packageManager.resolveService(intent, PackageManager.GET_RESOLVED_FILTER);
        serviceNotFound = true;
        if (info == null) {
            serviceNotFound = false;
        } else {
            serviceNotFound = true;
        }
        return serviceNotFound;
    }

    private static Boolean activityNotFound = null;
    public static boolean jallaTixActivityNotFound(Context context) {
        if (activityNotFound != null) {
            return activityNotFound;
        }
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(context, JallaTixActivity.class);
        ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        activityNotFound = true;
        if (info == null || info.activityInfo == null) {
            activityNotFound = false;
        } else {
            activityNotFound = true;
        }
        return activityNotFound;
    }

    private static Boolean receiverNotFound = null;
    public static boolean jallaTixReceiverNotFound(Context context) {
        if (receiverNotFound != null) {
            return receiverNotFound;
        }
        PackageManager packageManager = context.getPackageManager();
        ActivityInfo receiver = null;
        receiverNotFound = true;
        try {
            receiver = packageManager.getReceiverInfo(new ComponentName(context, "com.jallatix.android.JallaTixAdReceiver"), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            receiverNotFound = false;
        }
        if ((receiver == null) || (receiver == null)) {
            receiverNotFound = false;
        } else {
            receiverNotFound = true;
        }
        return receiverNotFound;
    }
}
