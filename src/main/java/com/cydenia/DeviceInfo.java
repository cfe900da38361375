/*
 * Collects device, network, telephony, battery, memory, CPU and app information and returns most
 * of it as strings or org.json objects. A single instance is built by the first
 * getInstance(Context) call and keeps the application context and system services; getInstance()
 * returns null until that call has run. Most getters cache their value in a field and use
 * TextUtils.isEmpty as the "not yet fetched" test, so a null or empty result is fetched again on
 * the next call. The constructor registers a connectivity receiver that updates the cached
 * networkType and reports changes to JavaScript through PluginManager. getDeviceInfo combines many
 * of the getters into one JSON object, while the static methods read /proc, TrafficStats or the
 * file system without needing the instance.
 */
package com.cydenia;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cydenia.util.AppUtils;
import com.cydenia.util.IoUtils;
import com.cydenia.util.OdinIdUtils;

@SuppressWarnings("deprecation")
public final class DeviceInfo {

	private String imei;
	private String uuid;
	private String androidId;
	private String deviceModel;
	private String serialNumber;
	private String osVersion;
	private String deviceProduct;
	private String protocolVersion;
	private JSONObject batteryInfo;
	private String operatorCode;
	private String macAddress;
	private String simSerialNumber;
	private String networkType;
	private String odinId;
	private String phoneNumber;
	private PackageManager packageManager;
	private IntentFilter batteryFilter;
	private TelephonyManager telephonyManager; 
	private ConnectivityManager connectivityManager;
	private WifiManager wifiManager;
	private Context context;
	/**
	 * -1 and 0 both mean "not resolved yet" to getStatusBarHeight, which retries while the value
	 * is at most 0.
	 */
	private int statusBarHeight = -1;
	private static DeviceInfo instance;
	/**
	 * Lazy singleton without synchronization; later calls ignore their context argument and return
	 * the instance built from the first one.
	 */
	public static DeviceInfo getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceInfo(context);
		}
		return instance;
	}
	public static DeviceInfo getInstance() {
		return instance;
	}
	private DeviceInfo(Context context) {
		this.batteryInfo = new JSONObject();
		this.batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// The application context is kept rather than the caller's context, so the long-lived
		// singleton and its registered receiver do not hold on to an Activity.
		this.context = context.getApplicationContext();
		this.packageManager = context.getPackageManager();
		this.telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		this.wifiManager = (WifiManager)this.context.getSystemService(Context.WIFI_SERVICE);
		IntentFilter intentfilte = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		this.context.registerReceiver(networkReceiver, intentfilte);
	}
	/**
	 * Recomputes the network label on every connectivity broadcast and notifies JavaScript only
	 * when the label differs from the cached one. Because networkType starts as null, the first
	 * broadcast always triggers a notification.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			String curNetwork = describeNetwork(connectivityManager.getActiveNetworkInfo());
			if(!curNetwork.equals(networkType)){
	            networkType = curNetwork;
	            PluginManager.getInstance().notifyJs("networkStateChanged", networkType);
	         }
		}
	};
	 /**
     * 获取cell信息
     */
    public final JSONObject getCellInfo() {
    	 final TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
         final CellLocation cellLocation = tm.getCellLocation();
         // Both values stay 0 when the location is neither GSM nor CDMA, including when
         // getCellLocation returns null.
         int cid = 0;
         int lac = 0;
         if (cellLocation instanceof GsmCellLocation) {
             GsmCellLocation location = (GsmCellLocation) cellLocation;
             cid = location.getCid();
             lac = location.getLac();
         } else if (cellLocation instanceof CdmaCellLocation) {
             // For CDMA the base station id and network id take the places of CID and LAC, so
             // callers get the same two keys on either network.
             CdmaCellLocation location = (CdmaCellLocation) cellLocation;
             cid = location.getBaseStationId();
             lac = location.getNetworkId();
         }
         JSONObject jo = new JSONObject();
         try {
			jo.put("LAC", lac);
			jo.put("CID", cid);
		 } catch (JSONException e) {
			e.printStackTrace();
		 }
         return jo;
    }
	/**
     * Returns an array holding each given app id mapped through AppUtils.
     * 
     * @return The method returns a JSONArray.
     * @throws JSONException 
     */
	public final JSONArray mapAppIds(JSONArray appids) throws JSONException {
		JSONArray ret = new JSONArray();
		for (int i = 0; i < appids.length(); i++) {
			// Output order matches input order; getString throws JSONException if an entry is
			// missing or cannot be read as a string.
			ret.put(AppUtils.mapAppId(context, appids.getString(i)));
		}
		return ret;
	}
	public static String getLocalIp() throws SocketException {
		List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
		for (NetworkInterface intf : interfaces) {
		    // Only interfaces whose name contains "wlan" are searched, so mobile-data and loopback
		    // addresses are skipped.
		    if (!intf.getName().contains("wlan"))
		        continue;
		    List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
		    for (InetAddress addr : addrs) {
		        String sAddr = addr.getHostAddress().toUpperCase();
		        boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr); 
		        // Returns the first IPv4 address found; IPv6 addresses are passed over, and null
		        // comes back when no wlan interface has an IPv4 address.
		        if (isIPv4)
		            return sAddr;
		    }
		}
		return null;
	}
	public final JSONObject getDeviceInfo() throws JSONException, SocketException, ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchFieldException {
		// org.json's put with a null value removes the key, so getters that return null (phone
		// number, local IP, serial number) leave their key out of the result instead of storing a
		// null.
		JSONObject deviceJson = new JSONObject();
		deviceJson.put("deviceName", getDeviceProduct());
		deviceJson.put("systemVersion", getOsVersion());
		deviceJson.put("odinId", getOdinId());
		deviceJson.put("deviceType", getDeviceModel());
		deviceJson.put("operators", getOperator());
		deviceJson.put("mac", getMacAddress2());
		deviceJson.put("localIP", getLocalIp());
		deviceJson.put("isJailbroken", isJailbroken());
		deviceJson.put("IMEI", getImei());
		deviceJson.put("androidId", getAndroidId());
		deviceJson.put("simSerialNumber", getSimSerialNumber());
		deviceJson.put("serialNumber", getSerialNumber());
		deviceJson.put("phoneNumber", getPhoneNumber());
		deviceJson.put("networkType", getNetworkType());
		deviceJson.put("deviceId", getDeviceId());
		deviceJson.put("deviceScale", getDeviceScale());
		deviceJson.put("screenDisplay", getScreenDisplay());
		deviceJson.put("openUDID", "");
		return deviceJson;
	}
	public final String getPhoneNumber(){
		// The number is cached only once it is non-empty; a null from getLine1Number leads to a
		// fresh query on every call.
		if (TextUtils.isEmpty(phoneNumber)) {
			phoneNumber = telephonyManager.getLine1Number();
		}
		return phoneNumber;
	}
	 /**
     * get running processes 
     * 
     * @return The method returns a JSONArray containing these fields:
     * process: process name
     * pid: process id
     * startTime: process startTime
     * 
     * @throws JSONException 
     */
	@SuppressLint("SimpleDateFormat")
	public final JSONArray getRunningProcesses() throws JSONException {
		ActivityManager systemManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> list = systemManager.getRunningAppProcesses();
		JSONArray result = new JSONArray();
		JSONObject jo = null;
		if (list != null && list.size() > 0) {
			for (RunningAppProcessInfo appInfo : list) {
				jo = new JSONObject();
				jo.put("process", appInfo.processName);
				jo.put("pid", appInfo.pid);
				// The process start time is taken as the last-modified time of the process
				// directory, formatted as a compact year-to-second string with no separators.
				final File lastLogFileDir = new File("proc/" + appInfo.pid + "/");
				if (lastLogFileDir.exists()) {
					SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
					Date date = new Date(lastLogFileDir.lastModified());
					jo.put("startTime", format.format(date));
				} else {
					// Putting null removes the key, so entries whose directory is not found carry
					// only process and pid.
					jo.put("startTime", null);
				}
				result.put(jo);
			}
		}
		return result;
	}
	/**
     * get memory information, such as "MemTotal", "MemFree", etc.
     * 
     * @return The method returns a JSONObject containing these fields:
     * memory: used memory and total memory, as "used/total"
     * 
     * @throws IOException 
     * @throws JSONException 
     */
	public static JSONObject getMemoryInfo() throws IOException, JSONException {
		JSONObject result = new JSONObject();
		FileReader fr = new FileReader(new File("/proc/meminfo"));
		final BufferedReader br = new BufferedReader(fr);
		String memoryLine = null;
		long memTotal = 0;
		long memFree = 0;
		long memBuffers =0;
		long memCached = 0;
		// Each line looks like "MemTotal:  2000000 kB"; splitting on whitespace puts the number in
		// element 1. Reading stops after the Cached line, and any field that never appears stays
		// 0.
		while ((memoryLine = br.readLine()) != null) {
			if (memoryLine.startsWith("MemTotal")) {
				memTotal = Long.parseLong(memoryLine.split("\\s+")[1]);
			} else if (memoryLine.startsWith("MemFree")) {
				memFree = Long.parseLong(memoryLine.split("\\s+")[1]);
			} else if (memoryLine.startsWith("Buffers")) {
				memBuffers = Long.parseLong(memoryLine.split("\\s+")[1]);
			} else if (memoryLine.startsWith("Cached")) {
				memCached = Long.parseLong(memoryLine.split("\\s+")[1]);
				break;
			}
		}
		IoUtils.close(br);
		IoUtils.close(fr);
		// Example: MemTotal 2000000, MemFree 500000, Buffers 100000, Cached 400000 gives 2000000 -
		// 1000000 = 1000000, reported as "1000000/2000000" in the kB units of /proc/meminfo.
		long memuse =memTotal-(memFree+memBuffers+memCached);
		result.put("memory", ""+memuse+"/"+memTotal);
		return result;
	}
	/**
     * get the cpu usage measured over one second.
     * 
     * @return The method returns the share of non-idle cpu time as a String.
     * 
     * @throws IOException
     */
	public final String getCpuUsage() throws IOException {
		// The two samples must start at zero because readCpuStats adds to the array instead of
		// overwriting it.
		long[] stat1 = new long[2];
		readCpuStats(stat1);
		try {
            // The one-second pause blocks the calling thread, so this method should not run on the
            // UI thread.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }
		long[] stat2 = new long[2];
		readCpuStats(stat2);
		long cputime = stat2[0] - stat1[0];
		long idletime = stat2[1] - stat1[1];
		// Example: totals 1000 then 1100 and idle 600 then 660 give cputime 100 and idletime 60,
		// so the result is (100 - 60) / 100 = 0.4.
		float ret = (float) (cputime - idletime) / cputime;
		return String.valueOf(ret);
	}
	
	// Adds the total and the idle time of the "cpu" line of /proc/stat to stats[0] and stats[1].
	private static void readCpuStats(long[] stats) throws IOException {
		final File cpuStatFile = new File("/proc/stat");
		FileReader fr = new FileReader(cpuStatFile);
		final BufferedReader br = new BufferedReader(fr);
		String line = null;
		do {
			line = br.readLine();
			if (!TextUtils.isEmpty(line)) {
				final String[] strTime = line.split("\\s+");
				// The exact match on "cpu" selects the aggregate line and skips the per-core lines
				// "cpu0", "cpu1" and so on.
				if ("cpu".equals(strTime[0])) {
					for (int i = 1; i < strTime.length; i++) {
						stats[0] += Long.parseLong(strTime[i]);
						// Index 4 is the fourth value after the label (user, nice, system, idle),
						// which is the idle time; every value including idle is also added into
						// the total.
						if (i == 4) {
							stats[1] += Long.parseLong(strTime[i]);
						}
					}
					break;
				}
			}
		} while (!TextUtils.isEmpty(line));
		IoUtils.close(br);
		IoUtils.close(fr);
	}
	public final JSONObject getBatteryInfo(){
		// Registering a null receiver for the battery broadcast only returns the last sticky
		// intent; nothing stays registered.
		Intent batteryStatus = this.context.registerReceiver(null, batteryFilter);
		if(batteryStatus != null) {
			int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
			// The plugged extra is 0 on battery and positive for any power source; the default -1
			// also counts as not charging.
			boolean charging = plugged > 0;
			try {
				// The level is divided by 100 instead of being read against the broadcast's scale,
				// so a level of 85 gives 0.85.
				this.batteryInfo.put("percentage", level/100.0);
				this.batteryInfo.put("chargeState", charging);
			} catch (JSONException e) {
			}
		}
		// The same shared object is updated and returned each time; if no battery intent is
		// available, the values from the last successful read (or an empty object) come back.
		return this.batteryInfo;
	}
	public final String getSimSerialNumber() {
		if (TextUtils.isEmpty(this.simSerialNumber)) {
			this.simSerialNumber = this.telephonyManager.getSimSerialNumber();
			if (this.simSerialNumber == null) {
				// A missing SIM serial is stored as the text "null", which is non-empty, so it is
				// cached and gives getDeviceId a stable string to hash.
				this.simSerialNumber = "null";
			}
		}
		return this.simSerialNumber;
	}
	@TargetApi(Build.VERSION_CODES.FROYO)
	public final String getImei() {
		if(TextUtils.isEmpty(this.imei)){
			this.imei = this.telephonyManager.getDeviceId();
			if(this.imei == null){
				// An absent IMEI becomes "", which is still empty, so the telephony manager is
				// asked again on the next call.
				this.imei = "";
			}
		}
		return this.imei;
	}
	/**
     * Determine if the device is jailbroken or not.
     *
     * Checks for an su binary in common locations.
     *
     * @return true if device is jailbroken, false otherwise.
     */
	public static boolean isJailbroken() {
		boolean isJailBroken = false;
		final String[] paths = { "/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/" };
		for (int i = 0; i < paths.length; i++) {
			final File file = new File(paths[i] + "su");
			if (file.exists()) {
				isJailBroken = true;
				break;
			}
		}
		return isJailBroken;
	}
	public final String getOperator() {
		 if (TextUtils.isEmpty(this.operatorCode)) {
	            String code = "na";
	            // CDMA phones with a ready SIM report the network operator and other phones with a
	            // ready SIM report the SIM operator; without a ready SIM the code stays "na".
	            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
	                code = telephonyManager.getNetworkOperator();
	            } else if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
	                code = telephonyManager.getSimOperator();
	            }
	            this.operatorCode = code;
	        }
	        // A null from the telephony manager is cached as null, which isEmpty treats as unset,
	        // so it is looked up again and reported as "" meanwhile.
	        if (this.operatorCode == null) {
	            return "";
	        }
	        return this.operatorCode;
	}
	public final String getDeviceModel() {
		if (TextUtils.isEmpty(this.deviceModel)) {
			this.deviceModel = android.os.Build.MODEL;
		}
		return this.deviceModel;
	}
	public final String getOsVersion() {
		if (TextUtils.isEmpty(this.osVersion)) {
			this.osVersion = android.os.Build.VERSION.RELEASE;
		}
		
		return this.osVersion;
	}
	
	public final String getDeviceProduct() {
		if (TextUtils.isEmpty(this.deviceProduct)) {
			this.deviceProduct = android.os.Build.PRODUCT;
		}
		return this.deviceProduct;
	}
	public final String getAndroidId() {
		if (TextUtils.isEmpty(this.androidId)) {
			this.androidId = android.provider.Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return this.androidId;
	}

	public final String getProtocolVersion() {
		if (TextUtils.isEmpty(this.protocolVersion)) {
			this.protocolVersion = "2";
		}
		return this.protocolVersion;
	}
	@TargetApi(Build.VERSION_CODES.ECLAIR) 
	public final String getMacAddress2() {
		if(TextUtils.isEmpty(this.macAddress)){
			this.macAddress = this.wifiManager.getConnectionInfo().getMacAddress();
			if(this.macAddress ==null){
				this.macAddress = "";
			}
		}
		return this.macAddress;
	}
	@TargetApi(Build.VERSION_CODES.GINGERBREAD) 
	public final String getSerialNumber() {
		// Below Gingerbread the field is never set and the method returns null.
		if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.GINGERBREAD) {
			if(TextUtils.isEmpty(this.serialNumber)){
				this.serialNumber = android.os.Build.SERIAL;
			}
		}
		return this.serialNumber;
	}
	public final String getNetworkType() {
		if (TextUtils.isEmpty(this.networkType)) {
			this.networkType = describeNetwork(this.connectivityManager.getActiveNetworkInfo());
		}
		return this.networkType;
	}
	@SuppressLint("DefaultLocale")
	private String describeNetwork(NetworkInfo netInfo) {
	    String network = "none";
	    if( netInfo != null ) {
	        if (!netInfo.isConnected()) {
	            network = "none";
	        }
	        else if( netInfo != null) {
	            String name = netInfo.getTypeName();

	            // The type name is compared case-insensitively, e.g. "WIFI" gives "wifi"; other
	            // non-mobile types fall through to "unknown".
	            if( name.toLowerCase().equals("wifi") ) {
	                network = "wifi";
	            }
	            else if( name.toLowerCase().equals("mobile") ) {
	                // For mobile connections the subtype name decides the generation, e.g. "HSDPA"
	                // gives "3g", "LTE" gives "4g", and an unlisted subtype gives "unknown".
	                name = netInfo.getSubtypeName();
	                if( name.toLowerCase().equals("gsm") ||
	                    name.toLowerCase().equals("gprs") ||
	                    name.toLowerCase().equals("edge") ) {
	                    network = "2g";
	                }
	                else if( name.toLowerCase().startsWith("cdma") ||
	                         name.toLowerCase().equals("umts") || 
	                         name.toLowerCase().equals("1xrtt") ||
	                         name.toLowerCase().equals("ehrpd") ||
	                         name.toLowerCase().equals("hsupa") ||
	                         name.toLowerCase().equals("hsdpa") ||
	                         name.toLowerCase().equals("hspa") ||
	                         name.toLowerCase().equals("hspa+")) {
	                        network = "3g";
	                }
	                else if( name.toLowerCase().equals("lte") ||
	                         name.toLowerCase().equals("umb") ) {
	                    network = "4g";
	                }
	                else {
	                    network = "unknown";
	                }
	            }
	            else {
	                network = "unknown";
	            }
	        }
	    }
	    return network;
	}
	
	public final String getDeviceId() {
		if (TextUtils.isEmpty(this.uuid)) {
			// The most significant half is the Android ID hash and the least significant half
			// packs the IMEI hash into the upper 32 bits and ORs in the SIM serial hash; e.g.
			// hashes 1 and 2 give a low word of 0x0000000100000002. Because those hashes come from
			// the cached getters, the id stays stable across calls.
			this.uuid = new UUID(getAndroidId().hashCode(),(long)getImei().hashCode() << 32 | getSimSerialNumber().hashCode()).toString();
		}
		return this.uuid;
	}
	public final String getScreenDisplay() {
		DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
		// The shorter side is always listed first, so a landscape 1920 by 1080 screen gives
		// "1080x1920", the same as in portrait.
		if(dm.widthPixels > dm.heightPixels){
			return dm.heightPixels+"x"+ dm.widthPixels;
		} else {
			return dm.widthPixels+"x"+ dm.heightPixels;
		}
	}
	public final float getDeviceScale() {
        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
        return metrics.density;
	}
	public final boolean isPackageInstalled(String packageName){
	   try {
	     // getPackageInfo throws NameNotFoundException for an unknown package, which the catch
	     // turns into false.
	     return this.context.getPackageManager().getPackageInfo(packageName, 0) != null;
	   } catch (Exception e) {
	     return false;
	   }
	}
	public final JSONArray getInstalledPackages(){
		JSONArray arr = new JSONArray();
		List<PackageInfo> packs = this.packageManager.getInstalledPackages(0);
		for(int i=0;i<packs.size();i++) {
		    PackageInfo p = packs.get(i);
		    // Only packages accepted by AppUtils.isUserApp are listed, and only their package
		    // names are returned.
		    if (AppUtils.isUserApp(p.applicationInfo)){
		    	arr.put(p.packageName);
		        }
		}
		return arr;
	}
	public final int getStatusBarHeight(Context context) {
		if (this.statusBarHeight <= 0) {
			try {
				// The internal dimension class is loaded by reflection to read the resource id of
				// the status bar height, which is then turned into pixels with the context passed
				// in. Any failure stores 0, so a later call tries again.
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object obj = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = Integer.parseInt(field.get(obj).toString());
				this.statusBarHeight = context.getResources().getDimensionPixelSize(x);
			} catch (Exception e) {
				this.statusBarHeight = 0;
			}
		}
		return this.statusBarHeight;
	}
	// Returns true when the activity's window does not have FLAG_FULLSCREEN set.
	public static boolean isFullScreen(Context context){
		Activity activity = (Activity) context;
		final WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
		if (((attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0)) {
			return true;
		} else {
			return false;
		}
	}
	public final JSONObject getWifiInfo(){
		JSONObject ret = new JSONObject();
		@SuppressWarnings("deprecation")
		WifiInfo wifiInfo = this.wifiManager.getConnectionInfo();
		if(wifiInfo != null){
			try {
				String ssid = wifiInfo.getSSID();
				StringBuilder buffer = new StringBuilder(ssid);
				// getSSID wraps UTF-8 network names in double quotes; the quotes are removed so
				// callers get the bare name.
				if(ssid.startsWith("\"")){
					buffer.deleteCharAt(0);
				}
				if(ssid.endsWith("\"")){
					buffer.deleteCharAt(buffer.length()-1);
				}
				ret.put("ssid", buffer.toString());
				ret.put("bssid", wifiInfo.getBSSID());
				ret.put("rssi", wifiInfo.getRssi());
			} catch (JSONException e) {
			}
		}
		return ret;
	}
	public final List<ScanResult> getScanResults(){
		return this.wifiManager.getScanResults();
	}
	public static JSONObject getMobileTraffic() {
		JSONObject jo = new JSONObject();
		try {
			// TrafficStats reports negative values when counters are unsupported, so those are
			// clamped to 0.
			jo.put("in", TrafficStats.getMobileRxBytes() < 0 ? 0:TrafficStats.getMobileRxBytes());
			jo.put("out", TrafficStats.getMobileTxBytes() < 0 ? 0:TrafficStats.getMobileTxBytes());
		} catch (Exception e) {
		}
		return jo;
	}
	public static JSONObject getWifiTraffic() {
		JSONObject jo = new JSONObject();
		try {
			// Wi-Fi bytes are estimated as total minus mobile, with negative counters treated as
			// 0; e.g. total 5000 and mobile 2000 give 3000, while a mobile value of -1 leaves the
			// full 5000.
			jo.put("in", (TrafficStats.getTotalRxBytes() - (TrafficStats.getMobileRxBytes() < 0 ? 0:TrafficStats.getMobileRxBytes())) < 0 ? 0:(TrafficStats.getTotalRxBytes() - (TrafficStats.getMobileRxBytes() < 0 ? 0:TrafficStats.getMobileRxBytes())));
			jo.put("out", (TrafficStats.getTotalTxBytes() - (TrafficStats.getMobileTxBytes() < 0 ? 0:TrafficStats.getMobileTxBytes())) < 0 ? 0:(TrafficStats.getTotalTxBytes() - (TrafficStats.getMobileTxBytes() < 0 ? 0:TrafficStats.getMobileTxBytes())));
		} catch (Exception e) {
		}
		return jo;
	}
	private String getOdinId() {
		if (TextUtils.isEmpty(this.odinId)) {
			this.odinId = OdinIdUtils.getOdinId(this.context);
		}
		return this.odinId;
	}
}
