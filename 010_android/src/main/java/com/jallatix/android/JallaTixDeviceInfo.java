/*
 * Gathers device identifiers, display metrics, network state, CPU serial and carrier name from
 * Android system services and /proc/cpuinfo. initJallaTixDeviceInfo fills the static fields from a
 * Context, and getMacAddress2 falls back to the cached MAC when it gets no Context. The network,
 * CPU and carrier lookups read live data, and getCarrierInfo keeps its first answer in
 * carrierName.
 */
package com.jallatix.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.UUID;

/**
 * Static holder for device identifiers and screen metrics, filled by initJallaTixDeviceInfo. Until
 * then the fields keep their empty-string or zero defaults.
 */
public class JallaTixDeviceInfo {
	
	/**
	 * Always the shorter side in pixels after initJallaTixDeviceInfo, whatever the orientation;
	 * screenHeight holds the longer side.
	 */
	public static int screenWidth;
	
	public static int screenHeight;
	
	public static float density;
	
	public static int densityDpi;
	
	/**
	 * Larger side first, so both 1080x1920 portrait and 1920x1080 landscape metrics give
	 * "1920x1080".
	 */
	public static String screenResolution = "";
	
	public static String androidID = "";
	
	public static String imei = "";
	
	public static String simSerialNum = "";
	
	public static String odin = "";
	
	public static String mac = "";
	
	public static String deviceID = "";
	
	private static boolean initialized = false;
	
	public static void initJallaTixDeviceInfo(Context context){
		
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
		if(null != tm){
			// String concatenation turns a null result into the text "null", so these fields are
			// never set to null here.
			imei += tm.getDeviceId();
			simSerialNum += tm.getSimSerialNumber();
		}
		
		androidID += Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
		
		// The high 64 bits come from the android ID hash. The low 64 bits put the IMEI hash in
		// their upper half and OR in the SIM serial hash, so hashes 1 and 2 give low bits
		// 0x0000000100000002.
		UUID newuuid = new UUID((long) androidID.hashCode(), ((long) imei.hashCode() << 32) | simSerialNum.hashCode());
        deviceID =  newuuid.toString();
        odin = JallaTixAdHelper.getAndroidId(context);
		WifiManager wimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		mac = wimanager.getConnectionInfo().getMacAddress();
			
		WindowManager mg = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		
		DisplayMetrics dm = new DisplayMetrics();
		mg.getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		densityDpi = dm.densityDpi;
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		
		if(width > height) {
			screenResolution = ""+width+"x"+height;
			screenWidth = height;
			screenHeight = width;
		}else{
			screenResolution = ""+height+"x"+width;
			screenWidth = width;
			screenHeight = height;
		}
		
		initialized = false;
	}
	
	/**
	 * With a Context, reads the MAC from the current Wi-Fi connection; with null, returns the
	 * cached mac, which is still the empty-string default before initJallaTixDeviceInfo runs.
	 */
	static final String getMacAddress2(Context context){
		String mac;
		if(context != null){
			WifiManager wimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			android.net.wifi.WifiInfo wifiinfo = wimanager.getConnectionInfo();
			mac = wifiinfo.getMacAddress();	
		}else{
			mac = JallaTixDeviceInfo.mac;
		}
		
		return mac;
	}
	
	/**
	 * Returns WIFI or WWAN for the first connecting or connected network in getAllNetworkInfo
	 * order, so that order decides between them. Other network types are skipped, and NS_NA comes
	 * back for a null context or no match.
	 */
	public static final int getNetWorkState(Context context) {
		int state = JallaTixEnviroment.NetworkState.NS_NA;
		if(null == context) {
			return state;
		}
		ConnectivityManager conMan = (ConnectivityManager) context
			.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] info = conMan.getAllNetworkInfo();
		for(int i = 0; i < info.length; i++) {

		      if (info[i].getType() == ConnectivityManager.TYPE_WIFI) {

		       if (info[i].getState() == NetworkInfo.State.CONNECTING
		         || info[i].getState() == NetworkInfo.State.CONNECTED) {
		        state = JallaTixEnviroment.NetworkState.WIFI;
		        return state;
		       }
		       
		      } else if (info[i].getType() == ConnectivityManager.TYPE_MOBILE) {
		
		       if (info[i].getState() == NetworkInfo.State.CONNECTING
		         || info[i].getState() == NetworkInfo.State.CONNECTED) {
		        state = JallaTixEnviroment.NetworkState.WWAN;
		        return state;
		       }
		      }
		   }
		
		return state;
	}
	
	/**
	 * Returns the trimmed text after the first colon of the first line containing "Serial", so
	 * "Serial : 1234abcd" gives "1234abcd". With no such line or on an IOException, the all-zero
	 * default is returned.
	 */
	public static String getCPUSerial() {
		

        String str = "", serial = "0000000000000000";

        try {
       Process pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
       InputStreamReader ir = new InputStreamReader(pp.getInputStream());
       LineNumberReader input = new LineNumberReader(ir);

       while (null != str) {
    	    str = input.readLine();
            if (str != null) {
           if( str.indexOf( "Serial" ) >= 0 ){
          	  serial = str.substring( str.indexOf( ":" )+1, str.length() ).trim();
          	  return serial;
            }
        }
       }
        } catch (IOException ex) {
       // 赋予默认值
        }
        return serial;
    }
	
	public static String getNetworkStateName(int state) {
		String str = "";
		switch(state) {
		case JallaTixEnviroment.NetworkState.NS_NA:
			str = "NS_NA";
			break;
		case JallaTixEnviroment.NetworkState.WIFI:
			str = "WIFI";
			break;
		case JallaTixEnviroment.NetworkState.WWAN:
			str = "WWAN";
			break;
		default:
			str = "NS_NA";
			break;
		}
		return str;
	}
	
	/**
	 * Once set, including to "na", it is returned unchanged by every later getCarrierInfo call,
	 * whatever Context is passed.
	 */
	private static String carrierName = null;
	
	public static final String getCarrierInfo(Context context) {
		if(carrierName != null){
			return carrierName;
		}
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if(null != telephonyManager){
			// CDMA phones use the network operator and others the SIM operator, both only with a
			// ready SIM; a null or empty result becomes "na" below.
			if(telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA && 
			   telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY)                   
				carrierName = telephonyManager.getNetworkOperator();
			else if(telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY)
				carrierName = telephonyManager.getSimOperator();
			if(carrierName != null && !"".equals(carrierName) && carrierName != ""){
				// The operator code is a three-digit country code followed by the network code.
				// "46001" gives mcc 460 and mnc 1, and so the name under case 1; other country
				// codes or unlisted network codes keep the numeric string.
				int mcc = Integer.valueOf(carrierName.substring(0, 3));
				int mnc = Integer.valueOf(carrierName.substring(3));
				if(mcc == 460){
					switch (mnc) {
					case 0:
					case 2:
					case 7:
						carrierName = "中国移动";
						break;
					case 1:
					case 6:
						carrierName = "中国联通";
						break;
					case 3:
					case 5:
						carrierName = "中国电信";
						break;
					case 4:
						carrierName = "中国卫星全球网络";
						break;
					default:
						break;
					}
				}
				
			}else{
				carrierName = "na"; 
			}
		}else{
			carrierName = "na";
		}
		return carrierName;
	}
	
}
