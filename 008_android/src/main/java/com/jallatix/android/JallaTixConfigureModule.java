/*
 * Holds the SDK's remote configuration and its table of server URLs, both cached as JSON files
 * under JallaTixAppInfo.packageDataDir. The eager singleton's constructor loads the cached
 * "configure" data or defaults, fills svrUrlMap and cfgUrlList from the cached "domain" data or
 * built-in URLs, and registers two periodic tasks. ConfigureTask and DomainTask each push an
 * action. Their callbacks write the response body to the cache file and update the in-memory
 * state. The domain fetch walks cfgUrlList from its head: an error drops the head and retries the
 * next URL, refilling the list once it is empty.
 */
package com.jallatix.android;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import android.os.Bundle;

public class JallaTixConfigureModule extends JallaTixLogicModule {

	/**
	 * Eager creation means the constructor reads cache files when the class is first used.
	 * JallaTixAppInfo.initJallaTixInfo must have run by then, or the file paths begin with
	 * "null/".
	 */
	private static JallaTixConfigureModule instance = new JallaTixConfigureModule();

	public static JallaTixConfigureModule getInstance() {
		if (instance == null) {
			instance = new JallaTixConfigureModule();
		}
		return instance;
	}
	
	private JallaTixConfigureModule() {
		super();
		// Each slot is keyed by its own messageCode, so another slot with the same code would
		// replace it.
		ConfigSlot configSlot = new ConfigSlot(handler);
		slotMap.put(configSlot.messageCode, configSlot);
		
		// The callbacks are created before the tasks that read them from these fields when they
		// run.
		configureCallback = new ConfigureCallback();
		domainCallback = new DomainCallback();
		configureTask = new ConfigureTask();
		
		configureData = null;
		// Defaults apply only when no cached file parses, and they match the fallbacks in
		// getConfigureData.
		try {
			configureData = readCachedJson("configure");
			if (null == configureData) {
				configureData = new JSONObject();
				configureData.put("intervaltime", 15);
				configureData.put("intervalcountlimit", 0);
				configureData.put("intervalswitchtype", 0);
				configureData.put("enablelocation", false);
				configureData.put("adanimation", 0);
				configureData.put("adswitch", true);
				configureData.put("bsa", false);
				configureData.put("calltype", 0);
			}
		} catch (JSONException e) {}
		
		JallaTixTaskModule.getInstance().registerJallaTixTask(configureTask);
		
		try {
			// Both fields are still null here because they have no initializers; the check also
			// guards against a second construction.
			if(svrUrlMap == null || cfgUrlList == null){
				svrUrlMap = new HashMap<String, String>();
		        cfgUrlList = new ArrayList<String>();
				JSONObject domainObject = readCachedJson("domain");
				if (null != domainObject) {
					// Every key is required. If "cfg" is missing, the exception skips the list,
					// which stays empty and gets the defaults below.
					JSONObject svrObject = domainObject.getJSONObject("svr");
					svrUrlMap.put("desvr", svrObject.getString("desvr") + sdkJPath);
			        svrUrlMap.put("juhedesvr", svrObject.getString("desvr") + sdkBoxPath);
			        svrUrlMap.put("trcsvr", svrObject.getString("trcsvr") + trcPath);
			        svrUrlMap.put("cfgsvr", svrObject.getString("cfgsvr") + cfgPath);
					JSONObject cfgObject = domainObject.getJSONObject("cfg");
			        cfgUrlList.add(cfgObject.getString("svrcfginfo1") + cfgPath);
			        cfgUrlList.add(cfgObject.getString("svrcfginfo2") + cfgPath);
			        cfgUrlList.add(cfgObject.getString("svrcfginfo3") + cfgPath);
			        cfgUrlList.add(cfgObject.getString("svrcfginfo4") + cfgPath);
			        cfgUrlList.add(cfgObject.getString("svrcfginfo5") + cfgPath);
				}
			}
		} catch (JSONException e) {
		} catch (Exception e) {
		}
		try {
			// Built-in URLs are used only when nothing at all was loaded from the cache.
			if (svrUrlMap.isEmpty()) {
				svrUrlMap.put("desvr", sdkJUrl);
		        svrUrlMap.put("juhedesvr", sdkBoxUrl);
		        svrUrlMap.put("trcsvr", trcUrl);
		        svrUrlMap.put("cfgsvr", configUrl);
			}
			// The default list holds five config URLs, with configUrl first since DomainTask
			// always requests the head.
			if (cfgUrlList.isEmpty()) {
		        cfgUrlList.add(configUrl);
		        cfgUrlList.add("http://config.vendor-two.example/cfg/cfg.js");
		        cfgUrlList.add("http://config.vendor-three.example/cfg/cfg.js");
		        cfgUrlList.add("http://config.vendor-four.example/cfg/cfg.js");
		        cfgUrlList.add("http://config.vendor-five.example/cfg/cfg.js");
			}
		} catch (Exception e) {
		}
		// The domain slot and task are registered last, after cfgUrlList has entries, because
		// DomainTask has no delay and reads the list head.
		ConfigDomainSlot domainSlot = new ConfigDomainSlot(handler);
		slotMap.put(domainSlot.messageCode, domainSlot);
		domainTask = new DomainTask();
		JallaTixTaskModule.getInstance().registerJallaTixTask(domainTask);
	}
	
	private JSONObject configureData;
	
	private final ConfigureTask configureTask;
	private final DomainTask domainTask;
	private final ConfigureCallback configureCallback;
	private final DomainCallback domainCallback;
	private Map<String, String> svrUrlMap;
    private List<String> cfgUrlList;
	/**
	 * These are the keys for getSVRUrl and the keys stored in svrUrlMap.
	 */
	public static final String JUHEDESVR = "juhedesvr";
	public static final String DESVR = "desvr";
	public static final String TRCSVR = "trcsvr";
	public static final String CFGSVR = "cfgsvr";
	
	private final String sdkJUrl = "http://ads.vendor-one.example/sdk_j/default.js";
    private final String sdkBoxUrl = "http://ads.vendor-one.example/sdkbox/default.js";
    private final String trcUrl = "http://track.vendor-one.example/trc/sdk/x.gif?";
    private final String configUrl = "http://config.vendor-one.example/cfg/cfg.js";
	
	/**
	 * These suffixes are appended to the hosts found in the domain JSON to form full URLs.
	 */
	private final String sdkJPath = "/sdk_j/default.js";
    private final String sdkBoxPath = "/sdkbox/default.js";
    private final String trcPath = "/trc/sdk/x.gif?";
    private final String cfgPath = "/cfg/cfg.js";
    
    public String getSVRUrl(String key){
    	try {
            if(svrUrlMap == null){
                svrUrlMap = new HashMap<String, String>();
                JSONObject domainObject;
                try {
                	domainObject = readCachedJson("domain");
    				JSONObject svrObject = domainObject.getJSONObject("svr");
    				svrUrlMap.put("desvr", svrObject.getString("desvr") + sdkJPath);
    		        svrUrlMap.put("juhedesvr", svrObject.getString("desvr") + sdkBoxPath);
    		        svrUrlMap.put("trcsvr", svrObject.getString("trcsvr") + trcPath);
    		        svrUrlMap.put("cfgsvr", svrObject.getString("cfgsvr") + cfgPath);
    			} catch (JSONException e) {
    			}
            }
            // An empty map falls back to the four built-in URLs, the same as in the constructor.
            if (svrUrlMap.isEmpty()) {
            	svrUrlMap.put("desvr", sdkJUrl);
                svrUrlMap.put("juhedesvr", sdkBoxUrl);
                svrUrlMap.put("trcsvr", trcUrl);
                svrUrlMap.put("cfgsvr", configUrl);
            }
            return svrUrlMap.get(key);
        } catch (Exception e) {
            return null;
        }
        
    }
	/**
	 * Looks the key up in configureData, rereading the cache if the data is null. Known keys that
	 * are absent get fixed fallbacks: with no "intervaltime" stored, the result is 15. An unknown
	 * key that is absent gives null. "track_on" and "iso" have fallbacks here but no constructor
	 * defaults.
	 */
	public Object getConfigureData(String key) {
		Object value = null;
		try {
			if (configureData == null)
				configureData = readCachedJson("configure");
			if (null != configureData) {
				if (configureData.has(key))
					value = configureData.get(key);
			}
		} catch (JSONException e) {
		} catch (Exception e) {
		}
		if (null == value) {
			if (key.equals("intervaltime"))
				value = 15;
			else if (key.equals("adanimation"))
				value = 0;
			else if (key.equals("adswitch"))
				value = true;
			else if (key.equals("intervalswitchtype"))
				value = 0;
			else if (key.equals("intervalcountlimit"))
				value = 0;
			else if (key.equals("enablelocation"))
				value = false;
			else if (key.equals("bsa"))
				value = false;
			else if (key.equals("track_on"))
				value = 1;
			else if (key.equals("iso"))
				value = 1;
			else if (key.equals("calltype"))
				value = 0;
		}
		return value;
	}
	
	/**
	 * A null argument is ignored. The data replaces only the in-memory copy and is not written to
	 * the cache file.
	 */
	public void fillConfigureData(JSONObject data) {
		if (null != data) {
			configureData = data;
		}
	}
	
    /**
     * Returns true when there is no cached domain file, when the version is null, or when the
     * cache has no version. Otherwise it compares case-insensitively, so "1.2" against a cached
     * "1.2" gives false.
     */
    private boolean isVersionChanged(String version){
    	JSONObject domainObject;
    	if ((domainObject = readCachedJson("domain")) == null)
			return true;
    	if (version == null)
    		return true;
    	String cachedVersion;
		try {
			cachedVersion = domainObject.getString("version");
		} catch (JSONException e) {
			return true;
		} catch (Exception e) {
			return true;
		}
    	if (version.equalsIgnoreCase(cachedVersion))
    		return false;
    	else
    		return true;
    }
	
	// Reads a cached JSON object from the app data dir; null if missing or invalid.
	private static JSONObject readCachedJson(String key) {
		// The file name comes from the key through JallaTixURIUtility.encrypt, which matches the
		// names the callbacks write to.
		String filePath = JallaTixAppInfo.packageDataDir + "/" + JallaTixURIUtility.encrypt(key) + ".dat";
		File file = new File(filePath);
		String jsonStr = JallaTixFileUtility.readStringFromFile(file);
		JSONObject jObject = null;
		try {
			// A null or unparseable string is caught here, and null is returned.
			jObject = new JSONObject(jsonStr);
		} catch (JSONException e) {
		} catch (Exception e) {
		}
		return jObject;
	}
	
	/*----------------------------------------------Tasks-----------------------------------------------------*/
	
	private final class ConfigureTask extends JallaTixTask {

		private ConfigureTask() {
			super();
			// Uses the same units as TrackTimeTask's 3 * 60, which is marked as three minutes, so
			// this is a 5-second delay and a 600-second, ten-minute period.
			delayTime = 5;
			isRate = true;
			periodTime = 10 * 60;
		}

		@Override
		public final void run() {
			// The response is handled by ConfigureCallback through Configure_Get_Action.
			JallaTixAction action = new JallaTixAction();
			action.callback = configureCallback;
			JallaTixConfigureModule.getInstance().pushJallaTixAction(
					JallaTixCode.Configure_Get_Action, action);
		}
	}
	
	private final class DomainTask extends JallaTixTask{
		private DomainTask() {
			super();
			delayTime = 0;
			isRate = true;
			// 1 * 60 * 60 = 3600, so the domain check repeats hourly and starts at once.
			periodTime = 1 * 60 * 60;
		}

		@Override
		public final void run() {
			try {
				// An empty list skips this round; the list is refilled in onJallaTixActionError.
				if(cfgUrlList.size()==0){
					return;
				}
				JallaTixAction action = new JallaTixAction();
				action.callback = domainCallback;
				// This always requests the current head with isupdate true, asking only for the
				// version.
				action.params.putString("cfgurl", cfgUrlList.get(0));
				action.params.putBoolean("isupdate", true);
				JallaTixConfigureModule.getInstance().pushJallaTixAction(JallaTixCode.Configure_Domain_Get_Action, action);
			} catch (Exception e) {
			}
		}
	}
	
	/*----------------------------------------------Tasks End-----------------------------------------------------*/
	
	
	
	/*----------------------------------------------callback-----------------------------------------------------*/
	
	private final class ConfigureCallback implements IJallaTixActionCallback {

		@Override
		public final void onJallaTixActionFinish(JallaTixAction action) {
			Bundle result = action.result;
			// The body comes from the result Bundle under "ResponseBody". Unparseable JSON returns
			// before the cache or configureData changes.
			String response = result.getString("ResponseBody");
			JSONObject jObject;
			try {
				jObject = new JSONObject(response);
				String filePath = JallaTixAppInfo.packageDataDir + "/" + JallaTixURIUtility.encrypt("configure") + ".dat";
				File file = new File(filePath);
				file.mkdirs();
				JallaTixFileUtility.writeStringToFile(file, jObject.toString());
				configureData = jObject;
				// bsa is read back through getConfigureData, so a missing key counts as false.
				// Each response with bsa true registers a new TrackTimeTask delayed three minutes.
				Boolean switchOn = (Boolean) JallaTixConfigureModule.getInstance().getConfigureData("bsa");
				if (switchOn) {
					TrackTimeTask trackTimeTask = new TrackTimeTask();
					trackTimeTask.delayTime = 3 * 60;	//3分钟
					JallaTixTaskModule.getInstance().registerJallaTixTask(trackTimeTask);
				}
			} catch (JSONException e) {
				return;
			}
		}

		@Override
		public final void onJallaTixActionError(JallaTixAction action) {
		}
	}
	
	private final class DomainCallback implements IJallaTixActionCallback {

		@Override
		public final void onJallaTixActionFinish(JallaTixAction action) {
			Bundle result;
			try {
				result = action.result;
				String response = result.getString("ResponseBody");
				JSONObject jObject = new JSONObject(response);
				// The "version" key is required. If it is missing, the exception returns before
				// anything is cached.
				String cacheVersion = jObject.getString("version");
				// Only a response that has "cfg" is cached and applied, and it must also carry
				// "svr". A version-only reply skips straight to the comparison.
				if(jObject.has("cfg")) {
					String filePath = JallaTixAppInfo.packageDataDir + "/" + JallaTixURIUtility.encrypt("domain") + ".dat";
			        File file = new File(filePath);
			        file.mkdirs();
			        JallaTixFileUtility.writeStringToFile(file, jObject.toString());
			        if(svrUrlMap != null){
			        	svrUrlMap.clear();
				        JSONObject svrObject = jObject.getJSONObject("svr");
				        svrUrlMap.put("desvr", svrObject.getString("desvr") + sdkJPath);
				        svrUrlMap.put("juhedesvr", svrObject.getString("desvr") + sdkBoxPath);
				        svrUrlMap.put("trcsvr", svrObject.getString("trcsvr") + trcPath);
				        svrUrlMap.put("cfgsvr", svrObject.getString("cfgsvr") + cfgPath);
			        }
			        if(cfgUrlList != null){
			        	cfgUrlList.clear();
				        JSONObject cfgObject = jObject.getJSONObject("cfg");
				        cfgUrlList.add(cfgObject.getString("svrcfginfo1") + cfgPath);
				        cfgUrlList.add(cfgObject.getString("svrcfginfo2") + cfgPath);
				        cfgUrlList.add(cfgObject.getString("svrcfginfo3") + cfgPath);
				        cfgUrlList.add(cfgObject.getString("svrcfginfo4") + cfgPath);
				        cfgUrlList.add(cfgObject.getString("svrcfginfo5") + cfgPath);
			        }
				}
				// A version differing from the cached one triggers a full domain fetch.
		        boolean versionChanged = isVersionChanged(cacheVersion);
		        // Cached version "1" and a version-only reply of "2" give true, so a full fetch
		        // goes out with isupdate false. That full reply is cached before this comparison,
		        // so it compares equal and the chain stops.
		        if(versionChanged && cfgUrlList.size()!=0)
		        {
					JallaTixAction nextAction = new JallaTixAction();
					nextAction.callback = domainCallback;
					nextAction.params.putString("cfgurl", cfgUrlList.get(0));
					nextAction.params.putBoolean("isupdate", false);
					JallaTixConfigureModule.getInstance().pushJallaTixAction(
							JallaTixCode.Configure_Domain_Get_Action,
							nextAction);
		        }
			} catch (Exception e) {
				return;
			}
		}

		@Override
		public final void onJallaTixActionError(JallaTixAction action) {
			// Drops the failed head and retries the next URL with isupdate true. With five URLs,
			// the fifth failure empties the list and refills it without sending a request, leaving
			// the next DomainTask run to start over.
			try {
				if(cfgUrlList.size() > 0)
					cfgUrlList.remove(0);
				if(!cfgUrlList.isEmpty()){
					JallaTixAction nextAction = new JallaTixAction();
					nextAction.callback = domainCallback;
					nextAction.params.putString("cfgurl", cfgUrlList.get(0));
					nextAction.params.putBoolean("isupdate", true);
					JallaTixConfigureModule.getInstance().pushJallaTixAction(
							JallaTixCode.Configure_Domain_Get_Action,
							nextAction);
				}
				if (!cfgUrlList.isEmpty())
					return;
				else{
					// The list is refilled from the cached "cfg" hosts when present, otherwise
					// from the five built-in URLs.
					JSONObject domainObject = readCachedJson("domain");
					if (null == domainObject) {
						cfgUrlList.add(configUrl);
						cfgUrlList.add("http://config.vendor-two.example/cfg/cfg.js");
						cfgUrlList.add("http://config.vendor-three.example/cfg/cfg.js");
						cfgUrlList.add("http://config.vendor-four.example/cfg/cfg.js");
						cfgUrlList.add("http://config.vendor-five.example/cfg/cfg.js");
					} else {
						JSONObject cfgObject = domainObject.getJSONObject("cfg");
				        cfgUrlList.add(cfgObject.getString("svrcfginfo1") + cfgPath);
				        cfgUrlList.add(cfgObject.getString("svrcfginfo2") + cfgPath);
				        cfgUrlList.add(cfgObject.getString("svrcfginfo3") + cfgPath);
				        cfgUrlList.add(cfgObject.getString("svrcfginfo4") + cfgPath);
				        cfgUrlList.add(cfgObject.getString("svrcfginfo5") + cfgPath);
					}
				}
			} catch (Exception e) {
			}
		}
	}
	
	/*----------------------------------------------------callback End-----------------------------------------------------*/
}
