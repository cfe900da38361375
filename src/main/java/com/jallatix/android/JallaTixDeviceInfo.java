package com.jallatix.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.UUID;

public class JallaTixDeviceInfo {
    public static String deviceID = "";

    public static int screenWidth;

    public static int screenHeight;

    public static float density;

    public static int densityDpi;

    public static String screenResolution = "";

    public static String androidID = "";

    public static String imei = "";

    public static String simSerialNum = "";

    public static String odin = "";

    public static String mac = "";

    private static boolean isInited = false;

    public static void initJallaTixDeviceInfo(Context context) {
        if (isInited) {
            return;
        }
        initDeviceID(context);
        initScreenResolution(context);
        isInited = true;
    }

    static final String getMacAddress(Context context) {//Mac Address: the Mac Address of WiFi
        if (context != null) {
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            return wifiManager.getConnectionInfo().getMacAddress();//ACCESS_WIFI_STATE is need
        } else {
            return mac;
        }
    }

    private static final void initDeviceID(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            imei += telephonyManager.getDeviceId();//Get the IMEI code, requires android.permission.READ_PHONE_STATE
            simSerialNum += telephonyManager.getSimSerialNumber();//Get SIM serial code
        }
        androidID += Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);//Get the AndroidID

        UUID deviceUUID = new UUID(androidID.hashCode(),
                ((long) imei.hashCode() << 32) | simSerialNum.hashCode());//generate a Unique ID according to the AndroidID, IMEI and Sim serial code
        deviceID = deviceUUID.toString();

        odin = AndroidIdHasher.getHashedAndroidId(context);


        //Get the WiFi Mac Address
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        mac = wifiManager.getConnectionInfo().getMacAddress();//need "android.permission.ACCESS_WIFI_STATE"
    }

    static boolean isFastMobileNetwork(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return false;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return false;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return false;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return true;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return false;
            case 8: // HSDPA
                return true;
            case 10: // HSPA
                return true;
            case 9: // HSUPA
                return true;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return true;
            case 14: // EHRPD
                return true;
            case 12: // EVDO_B
                return true;
            case 15: // HSPAP
                return true;
            case 11: // IDEN
                return false;
            case 13: // LTE
                return true;
            // Unknown
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return false;
            default:
                return false;
        }

    }

    public static int getNetWorkState(Context context) {
        // 0: not available, 1: WiFi, 2: 2G, 3: 3G
        if (context == null) {
            return 0;
        }

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            String type = networkInfo.getTypeName();
            if (type.equalsIgnoreCase("WIFI")) {
                return 1;
            } else if (type.equalsIgnoreCase("MOBILE")) {
                return isFastMobileNetwork(context) ? 3 : 2;
            } else {
                return 0;
            }
        }

        return 0;
    }

    public static String getNetworkStateName(int networkState) {
        String name = "NS_NA";
        switch (networkState) {
            case 1:
                name = "WIFI";
                break;
            case 2:
                name = "2G";
                break;
            case 3:
                name = "3G";
                break;
            default:
                name = "NS_NA"; //0	not available
                break;

        }
        return name;
    }

    static final void initScreenResolution(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        density = displayMetrics.density;
        densityDpi = displayMetrics.densityDpi;
        int width = displayMetrics.widthPixels;

        int height = displayMetrics.heightPixels;
        if (width > height) {
            //landscape
            screenResolution = width + "x" + height;
            screenWidth = height;
            screenHeight = width;
        } else {
            //portrait
            screenResolution = height + "x" + width;
            screenWidth = width;
            screenHeight = height;
        }

    }

    private static String carrierInfo = null;

    public static final String getCarrierInfo(Context context) {
        if (carrierInfo != null) {
            return carrierInfo;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                carrierInfo = telephonyManager.getNetworkOperator();
            } else if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                carrierInfo = telephonyManager.getSimOperator();
            }
            carrierInfo = analysisMCCMNCInfo();
        } else {
            carrierInfo = "na";
        }
        return carrierInfo;
    }

    private static String analysisMCCMNCInfo() {
        if (carrierInfo == null || "".equals(carrierInfo) || carrierInfo == "") {
            return "na";
        }
        int mcc = Integer.valueOf(carrierInfo.substring(0, 3));
        int mnc = Integer.valueOf(carrierInfo.substring(3));
        if (mcc != 460) {
            return carrierInfo;
        } else {
            if (mnc == 0 || mnc == 2 || mnc == 7) {
                carrierInfo = "中国移动"; //CMCC
            } else if (mnc == 1 || mnc == 6) {
                carrierInfo = "中国联通"; //CUCC
            } else if (mnc == 3 || mnc == 5) {
                carrierInfo = "中国电信"; //CTCC
            } else if (mnc == 4) {
                carrierInfo = "中国卫星全球网络";
            }
        }
        return carrierInfo;
    }
}
