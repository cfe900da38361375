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

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.UUID;

public class JallaTixDeviceInfo {
	public static float  density             = 0;
	public static int   densityDpi          = 0;
	public static int   screenWidth         = 0;
	public static int   screenHeight        = 0;

	public static String screenResolution   = "";
	public static String deviceID           = "";
	public static String androidID          = "";
	
	public static String imei               = "";
	public static String simSerialNum       = "";
	public static String odin               = "";
	public static String mac                = "";
	
	
	private static boolean initialized      = false;
	
	public static void initJallaTixDeviceInfo(Context context) {
		if ( !initialized ) {
			initialized = true;
			
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				imei += tm.getDeviceId();
				simSerialNum += tm.getSimSerialNumber();
			}
			
			androidID += android.provider.Settings.Secure.getString(
						context.getContentResolver(), Settings.Secure.ANDROID_ID); 

			UUID deviceUuid = new UUID(androidID.hashCode(), ((long)imei.hashCode() << 32) | simSerialNum.hashCode());
			deviceID = deviceUuid.toString();
			
			odin = HtmlTemplate.getAndroidIdHash(context);
			
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wiInfo = wm.getConnectionInfo();
			if (wiInfo != null) {
				mac += wiInfo.getMacAddress(); 
			}
			
			WindowManager wwm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
			wwm.getDefaultDisplay().getMetrics(metrics);
			
			density    = metrics.density;
			densityDpi = metrics.densityDpi;
			
			int width  = metrics.widthPixels;
			int height = metrics.heightPixels;
			
			if (width > height) {
				screenResolution = width + "x" + height;
				screenWidth  = height;
				screenHeight = width;
			} else {
				screenResolution = height + "x" + width;
				screenWidth  = width;
				screenHeight = height;
			}
		}
	}
	
	final static String getMacAddress2(Context context) {
		if (context != null) {
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			return wm.getConnectionInfo().getMacAddress();
		}
		return mac;
	}
	
	
	static final int getNetworkStateCode(Context context) {
		if (context == null)
			return 0;
		
		int result = JallaTixEnviroment.NetworkState.NS_NA;

		ConnectivityManager cmManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo activeNetwkInfo = cmManager.getActiveNetworkInfo();

		if (activeNetwkInfo != null && activeNetwkInfo.isConnected()) {
			String strNetworkTypeName = activeNetwkInfo.getTypeName();
			if (strNetworkTypeName.equalsIgnoreCase("WIFI")) {
				result = JallaTixEnviroment.NetworkState.WIFI;
			} else if (strNetworkTypeName.equalsIgnoreCase("MOBILE")) {
				
				int networkType = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
				
				boolean is3G = false;
				switch (networkType) {
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					is3G = false;
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_HSDPA: 
				case TelephonyManager.NETWORK_TYPE_HSPA: 
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_UMTS: 
				case TelephonyManager.NETWORK_TYPE_LTE:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					is3G = true;
					break;
				default:
					break;
				}
				
				result = is3G ? JallaTixEnviroment.NetworkState.THIRD_G : JallaTixEnviroment.NetworkState.SECOND_G;
			}
		}
		return result;
	}
	
	
	final static public String getNetworkStateName(int networkCode) {
		String result = "NS_NA";
		switch (networkCode) {
		case JallaTixEnviroment.NetworkState.NS_NA:
			break;
		case JallaTixEnviroment.NetworkState.WIFI:
			result = "WIFI";
			break;
		case JallaTixEnviroment.NetworkState.SECOND_G:
			result = "2G";
			break;
		case JallaTixEnviroment.NetworkState.THIRD_G:
			result = "3G";
			break;
		default:
			break;
		}
		return result;
	}
	
	private static String carrierName = null;
	
	/**
	 * 获取运营商信息
	 */
	public static final String getCarrierInfo(Context context) {
		if(carrierName != null)
			return carrierName;
		
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if(telephonyManager != null){
			if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA
				&& telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
				carrierName = telephonyManager.getNetworkOperator();
			} else if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
				carrierName = telephonyManager.getSimOperator();
			}

			if (carrierName == null || "".equals(carrierName) || carrierName == "") {
				carrierName = "na";
				return carrierName;
			}
			
			String firstMNC = carrierName.substring(0, 3);
			String lastMNC = carrierName.substring(3);

			int mcc = Integer.valueOf(firstMNC);
			int sSuffix = Integer.valueOf(lastMNC);
			if (mcc == 460) {
				if (sSuffix == 0 || sSuffix == 2 || sSuffix == 7) {
					carrierName = "中国移动";
				} else if (sSuffix == 1 || sSuffix == 6) {
					carrierName = "中国联通";
				} else if (sSuffix == 3 || sSuffix == 5) {
					carrierName = "中国电信";
				}
					else if (sSuffix == 4) {
					carrierName = "中国卫星全球网络";
				}
			}
		}else{
			carrierName = "na";
		}
		return carrierName;
	}
	
	public static String getIP(){
    	String ipaddress = null;
    	try {
            Enumeration<NetworkInterface> en=NetworkInterface.getNetworkInterfaces();
            while(en.hasMoreElements())
            {
                    NetworkInterface nif=en.nextElement();
                    Enumeration<InetAddress> inet=nif.getInetAddresses();
                    while(inet.hasMoreElements())
                    {
                        InetAddress ip=inet.nextElement();
                        if(!ip.isLoopbackAddress() && ip instanceof Inet4Address)
                        {
                        	ipaddress=ip.getHostAddress();
                        	break;
                        }
                    }
                    if(!TextUtils.isEmpty(ipaddress)) {
                    	break;
                    }
            }
        } 
    catch (Exception e) {
        }
        return ipaddress;
    }
	
}
