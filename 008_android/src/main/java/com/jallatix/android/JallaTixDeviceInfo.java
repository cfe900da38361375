/*
 * Collects device identifiers, screen metrics and network and carrier details into static fields
 * and helpers used when building tracking actions. initJallaTixDeviceInfo runs once per process,
 * guarded by initialized, and fills the identifiers, a derived deviceID and the screen fields.
 * getNetworkState returns a code from 0 to 4 that getNetworkStateName turns into a label.
 * getCarrierName and getNetworkOperator keep their first non-null result in private static fields
 * and return it on later calls. getIP and isRoot recompute their answer on every call.
 */
package com.jallatix.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.UUID;

/**
 * Static device snapshot filled once by initJallaTixDeviceInfo; fields keep their defaults until
 * then.
 */
public class JallaTixDeviceInfo {

    /**
     * UUID string built from the Android ID, IMEI and SIM serial hashes; empty until
     * initJallaTixDeviceInfo runs.
     */
    public static String deviceID = "";

    /**
     * Holds the shorter screen side, and screenHeight the longer one, whatever the orientation at
     * init time.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static float density;
    public static int densityDpi;
    /**
     * Always written longer side first, such as "1920x1080".
     */
    public static String screenResolution = "";

    public static String androidID = "";

    public static String imei = "";

    public static String simSerialNum = "";
    
    public static String odin = "";
    
    public static String mac = "";
    
    /**
     * Once non-null, returned without querying the telephony service again.
     */
    private static String cachedCarrierName = null;

    private static String cachedOperator = null;

    private static boolean initialized = false;

    public static void initJallaTixDeviceInfo(Context context) {
        // Values read on the first call stay for the rest of the process.
        if (initialized) {
            return;
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // Appending to "" turns a null return into the text "null", which then feeds the
            // deviceID hash.
            imei += telephonyManager.getDeviceId();

            simSerialNum += telephonyManager.getSimSerialNumber();
        }

        androidID += Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // High 64 bits come from the Android ID hash, sign-extended. The low 64 bits put the IMEI
        // hash in the upper half and OR in the SIM hash; hashes 1 and 2 give 0x0000000100000002.
        UUID mUuid = new UUID(androidID.hashCode(),
                ((long) imei.hashCode() << 32) | simSerialNum.hashCode());
        deviceID = mUuid.toString();
        
        // Hashed Android ID produced by AndroidIdHasher.
        odin = AndroidIdHasher.getHashedAndroidId(context);
        
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if(wifiInfo != null) {
        	mac += wifiInfo.getMacAddress();
        }
        
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		JallaTixDeviceInfo.density = dm.density;
		JallaTixDeviceInfo.densityDpi = dm.densityDpi;
		// Landscape 1920x1080 and portrait 1080x1920 both give "1920x1080", width 1080 and height
		// 1920.
		if(dm.widthPixels > dm.heightPixels){
			JallaTixDeviceInfo.screenResolution = dm.widthPixels+"x"+dm.heightPixels;
			JallaTixDeviceInfo.screenWidth = dm.heightPixels;
			JallaTixDeviceInfo.screenHeight = dm.widthPixels;
		}else{
			JallaTixDeviceInfo.screenResolution = dm.heightPixels+"x"+dm.widthPixels;
			JallaTixDeviceInfo.screenWidth = dm.widthPixels;
			JallaTixDeviceInfo.screenHeight = dm.heightPixels;
		}
        
        initialized = true;
    }

    /**
     * 0 - NA 1 - Wifi 2 - 2G 3 - 3G 4 - 4G
     */
    static int getNetworkState(Context context) {
        // Stays 0 when the context is null, no network is connected, or the type name is neither
        // WIFI nor MOBILE.
        int networkStatus = 0;
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                String typeName = networkInfo.getTypeName();
                if ("WIFI".equalsIgnoreCase(typeName)) {
                    networkStatus = 1;
                } else if ("MOBILE".equalsIgnoreCase(typeName)) {
                    TelephonyManager telephonyManager = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    // Mobile network types are grouped into codes 2, 3 and 4; any type not listed
                    // falls to 0.
                    switch (telephonyManager.getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case 11:
                        networkStatus = 2;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case 6:
                    case 8:
                    case 5:
                    case 9:
                    case 10:
                    case 12:
                    case 14:
                    case 15:
                        networkStatus = 3;
                        break;
                    case 13:
                        networkStatus = 4;
                        break;
                    default:
                        networkStatus = 0;
                        break;
                    }
                }
            }
        }
        return networkStatus;
    }

    public static String getNetworkStateName(int networkStatus) {
        // Any value outside 1 to 4 yields "NS_NA".
        String networkName = "NS_NA";
        switch (networkStatus) {
        case 2:
            networkName = "2G";
            break;
        case 3:
            networkName = "3G";
            break;
        case 4:
            networkName = "4G";
            break;
        case 1:
            networkName = "WIFI";
            break;
        case 0:
        default:
            networkName = "NS_NA";
            break;
        }
        return networkName;
    }

    final static String getNetworkOperator(Context context) {
        // Without a telephony service, nothing is cached and null is returned, so the next call
        // queries again.
        if (cachedOperator != null) {
            return cachedOperator;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // Phone type 2 with SIM state 5 reads the network operator; otherwise a ready SIM
            // supplies the SIM operator, and anything else caches "na".
            if (telephonyManager.getPhoneType() == 2
                    && telephonyManager.getSimState() == 5) {
                cachedOperator = telephonyManager.getNetworkOperator();
            } else if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                cachedOperator = telephonyManager.getSimOperator();
            }
            else{
            	cachedOperator = "na";
            }
        }
        return cachedOperator;
    }

    /**
     * Picks the operator code the same way as getNetworkOperator, then takes the first three
     * digits as mcc and the rest as mnc. With mcc 460, mnc values 0, 2 and 7, then 1 and 6, then 3
     * and 5, then 4 each map to one of four fixed names. "46001" gives mcc 460, mnc 1 and the
     * second name. Other codes are returned as the numeric string.
     */
    final static String getCarrierName(Context context) {
        if (cachedCarrierName != null) {
            return cachedCarrierName;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            if (telephonyManager.getPhoneType() == 2
                    && telephonyManager.getSimState() == 5) {
                cachedCarrierName = telephonyManager.getNetworkOperator();
            } else if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            	cachedCarrierName = telephonyManager.getSimOperator();
            }
            
            if (cachedCarrierName != null && !"".equals(cachedCarrierName) && "" != cachedCarrierName) {
            	   int mcc = Integer.valueOf(cachedCarrierName.substring(0, 3));
                   int mnc = Integer.valueOf(cachedCarrierName.substring(3));
                   if (mcc == 460) {
                       switch (mnc) {
                           case 0:
                           case 2:
                           case 7:
                               cachedCarrierName = "中国移动";
                               break;
                           case 1:
                           case 6:
                               cachedCarrierName = "中国联通";
                               break;
                           case 3:
                           case 5:
                               cachedCarrierName = "中国电信";
                               break;
                           case 4:
                               cachedCarrierName = "中国卫星全球网络";
                               break;
                       }
                   }
                   return cachedCarrierName;
            }
            else{
            	cachedCarrierName = "na";
            }
        }
        
        // Reached only when there is no telephony service or the code was empty; both cases cache
        // and return "na", so the result is never null.
        cachedCarrierName = "na";
        
        return cachedCarrierName;
    }
    
    public static String getIP(){    
        // Returns the first non-loopback IPv4 address in interface enumeration order, or null when
        // none exists or any exception is thrown.
        String ip=null;    
        try{    
                Enumeration<NetworkInterface>nis=NetworkInterface.getNetworkInterfaces();    
                while(nis.hasMoreElements()){    
                        NetworkInterface ni=nis.nextElement();    
                        Enumeration<InetAddress> ias=ni.getInetAddresses();    
                        while(ias.hasMoreElements()){    
                                InetAddress ia=ias.nextElement();    
                                if(!ia.isLoopbackAddress()&&ia instanceof Inet4Address)    
                                {    
                                        ip=ia.getHostAddress();    
                                        break;    
                                }    
                        }    
                        // The inner break leaves only the address loop; this check also stops the
                        // scan over interfaces.
                        if(TextUtils.isEmpty(ip)==false)    
                        break;    
                }    
        }catch(Exception e){    
                   
        }    
        return  ip;    
	}    
    
    /**
     * Returns 1 when a file named su exists in any of the five directories and 0 otherwise; only
     * existence is checked.
     */
    public static int isRoot(){
    	String[] pathArray = new String[]{
    			"/system/bin/",
    			"/system/xbin/",
    			"/system/sbin/",
    			"/sbin/",
    			"/vendor/bin/"
    	};
    	
    	for(int i = 0 ; i < pathArray.length ; i++){
    		String filePath = pathArray[i] + "su";
    		File file = new File(filePath);
    		if(file.exists()){
    			return 1;
    		}
    	}
    	
    	return 0;
    }
}
