package com.cydenia.util;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;

public final class OdinIdUtils
{
    private OdinIdUtils()
    {}

    /**
     * ODIN-1: the SHA-1 of the ANDROID_ID, in lower-case hex; "" when there is no ANDROID_ID.
     */
    public static String getOdinId(Context context)
    {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null)
        {
            return "";
        }
        try
        {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(androidId.getBytes("ISO-8859-1"));
            StringBuilder sb = new StringBuilder(40);
            for (byte b : digest)
            {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        }
        catch (Exception e)
        {
            return "";
        }
    }
}
