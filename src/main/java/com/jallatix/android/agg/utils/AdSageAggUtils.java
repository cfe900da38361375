/*
 * Static helpers for ad tracking and sizing: a GMT timestamp and the app data directory combine
 * into unique track file paths, tokens hash the current time plus a given string, and dp values
 * scale to pixels by a density cached after first read.
 */
package com.jallatix.android.agg.utils;

import android.app.Activity;
import android.text.format.Time;
import android.util.DisplayMetrics;

import com.jallatix.android.JallaTixAppInfo;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class AdSageAggUtils {

    /**
     * Yields year through second as 14 digits without separators, so names sort chronologically.
     */
    public static final String Track_File_Date_Format_String = "%Y%m%d%H%M%S";
    public static final int defaultAdWidth = 320;
    public static final int defaultAdHeight = 50;

    public static String getGMT0TimeString() {
        Time t = new Time();
        // Switching zone before setToNow captures GMT fields instead of the device zone.
        t.switchTimezone("GMT +0000");
        t.setToNow();
        return t.format(Track_File_Date_Format_String);
    }

    public static String buildTrackFilePath(String timeString) {
        StringBuilder strBuilder = new StringBuilder();
        // Path is directory + timestamp + "_" + random UUID + ".dat"; the UUID separates files
        // made in the same second.
        strBuilder.append(buildTrackDirPath()).append(timeString).append("_");
        String uuid = UUID.randomUUID().toString();
        strBuilder.append(uuid).append(".dat");
        return strBuilder.toString();
    }

    public static String buildTrackDirPath() {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(JallaTixAppInfo.packageDataDir).append("/").append("adsage_agg_track").append("/");
        return strBuilder.toString();
    }

    public static String nvl(String str) {
        if (str == null)
            return "";
        else
            return str;
    }

    public static String createToken(String mac) {
        long timetamp = System.currentTimeMillis();
        // The millisecond prefix makes tokens differ over time; a null input concatenates as
        // "null".
        String sb = timetamp + mac;
        String token = md5(sb);
        return token;
    }

    private static String md5(String sb) {
        StringBuilder sb2 = new StringBuilder();
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.update(sb.getBytes("UTF-8"));
            byte[] buf = algorithm.digest();
            for (int i = 0; i < buf.length; i++) {
                // Each byte gives two hex digits, high nibble first; masking with 0xf drops sign
                // extension, so 16 digest bytes become 32 characters.
                sb2.append(Integer.toHexString((buf[i] >>> 4) & 0xf));
                sb2.append(Integer.toHexString(buf[i] & 0xf));

            }
        } catch (NoSuchAlgorithmException e) {
        } catch (UnsupportedEncodingException e) {
        }
        // If MD5 or UTF-8 is unavailable, the exception is swallowed and an empty string returns.
        return sb2.toString();
    }

    /**
     * -1 means unread; once set, later calls return it and ignore their Activity.
     */
    private static double density = -1;

    public static double getDensity(Activity act) {
        if(density == -1){
            // Read the display density once and cache it
            final DisplayMetrics metrics = new DisplayMetrics();
            act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            density = metrics.density;
        }
        return density;
    }

    public static int convertToScreenPixels(int dpPixel, double density) {
        // Truncates toward zero: 33 dp at density 1.5 gives 49.5, returned as 49.
        return (int)convertToScreenPixels((double)dpPixel,density);
    }

    public static double convertToScreenPixels(double dpPixel, double density){
        double pixel = dpPixel;
        // Convert the dps to pixels, based on density scale
        if (density > 0) {
            pixel = dpPixel * density;
        }
        return pixel;
    }
}
