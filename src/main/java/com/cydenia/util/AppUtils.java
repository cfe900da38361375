package com.cydenia.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class AppUtils
{
    private AppUtils()
    {}

    /**
     * An app the user installed, or a system app the user updated.
     */
    public static boolean isUserApp(ApplicationInfo info)
    {
        if (info == null)
        {
            return false;
        }
        return (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0
            || (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    }

    /**
     * Maps an app id (a package name) to whether that app is installed on this device.
     */
    public static boolean mapAppId(Context context, String appId)
    {
        try
        {
            return context.getPackageManager().getPackageInfo(appId, 0) != null;
        }
        catch (Exception e)
        {
            return false;
        }
    }
}
