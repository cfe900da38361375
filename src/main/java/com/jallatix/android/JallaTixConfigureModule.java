/*
 * Keeps the SDK's remote configuration and the server URLs it talks to. Both are cached as files
 * under the package data directory and loaded when the singleton is built. Two registered tasks
 * drive refreshes. JallaTixConfigureTask pushes action 3000, whose callback stores the new
 * configuration. JallaTixServerDomainTask pushes action 3001 with the head of configQueue as
 * "cfgurl", and its callback rebuilds svrMap and configQueue from the reply. When a domain fetch
 * fails, the queue head is dropped and the next URL is tried, so up to five config hosts act as a
 * failover list. getSVRUrl and getConfigureData read the shared state and supply built-in defaults
 * when nothing is cached.
 */
package com.jallatix.android;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明： 配置信息管理
 */
public class JallaTixConfigureModule extends JallaTixLogicModule {

	/**
	 * Created eagerly when the class loads; getInstance builds a new one only if the field is
	 * null.
	 */
	private static JallaTixConfigureModule ourInstance = new JallaTixConfigureModule();

	public static JallaTixConfigureModule getInstance() {
		if (ourInstance == null){
			ourInstance = new JallaTixConfigureModule();
		}
		return ourInstance;
	}

	private final JallaTixConfigureTask task;

	private final JallaTixServerDomainTask domainTask;

	private final ConfigureActionCallback callback;

	private final ConfigureDomainCallback domainCallback;

	/**
	 * Maps the DESVR, JUHEDESVR, TRCSVR and CFGSVR keys to full URLs, each made of a host from the
	 * domain file or the defaults plus the matching suffix below.
	 */
	private Map<String, String> svrMap;

	/**
	 * Candidate config-host URLs for the domain task, tried in order: every request uses index 0,
	 * and an error removes it.
	 */
	private List<String> configQueue;

	public final static String JUHEDESVR = "juhedesvr";
	public final static String DESVR = "desvr";
	public final static String TRCSVR = "trcsvr";
	public final static String CFGSVR = "cfgsvr";

	/**
	 * JUHEDESVR takes no host of its own: it reuses the desvr host with Juhe_De_Suffix.
	 */
	private final String JallaTix_De_Suffix = "/sdk/default.js";
	private final String Juhe_De_Suffix = "/sdkbox/default.js";
	private final String Track_Suffix = "/trc/sdk/x.gif?";
	private final String Config_Suffix = "/cfg/cfg.js";

	private JallaTixConfigureModule() {
		configureDic = null;

		// Registers the configure slot in the inherited slotMap, keyed by its messageCode.
		JallaTixConfigureGetSlot slot = new JallaTixConfigureGetSlot(handler);
		slotMap.put(slot.messageCode, slot);

		this.callback = new ConfigureActionCallback();

		this.domainCallback = new ConfigureDomainCallback();

		this.task = new JallaTixConfigureTask();

		try {
			// A cached "configure" file takes precedence; otherwise the defaults below are used,
			// and they match the fallbacks in getConfigureData for the same keys.
			this.configureDic = getConfigure("configure");

			if (this.configureDic == null) {
				this.configureDic = new JSONObject();
				this.configureDic.put("intervaltime", JallaTixEnviroment.JallaTix_Timeout_Interval);
				this.configureDic.put("intervalcountlimit", 0);
				this.configureDic.put("intervalswitchtype", 0);
				this.configureDic.put("enablelocation", false);

				this.configureDic.put("adanimation", 0);

				this.configureDic.put("adswitch", true);
				
				this.configureDic.put("bsa", false);	
				
				this.configureDic.put("calltype", 0);	
			}
		} catch (JSONException e) {
		}

		JallaTixTaskModule.getInstance().registerJallaTixTask(task);

		try {
			// Both fields are still null during construction, so this branch always runs. It reads
			// the cached "domain" file, which is expected to hold an "svr" object with desvr,
			// trcsvr and cfgsvr hosts and a "cfg" object with svrcfginfo1 to svrcfginfo5.
			if (this.svrMap == null || this.configQueue == null) {
				this.svrMap = new HashMap<String, String>();
				this.configQueue = new ArrayList<String>();
				JSONObject json = this.getConfigure("domain");
				if (json != null) {
					JSONObject svrJArray = json.getJSONObject("svr");

					this.svrMap.put(DESVR, svrJArray.getString(DESVR) + JallaTix_De_Suffix);
					this.svrMap.put(JUHEDESVR, svrJArray.getString(DESVR) + Juhe_De_Suffix);
					this.svrMap.put(TRCSVR, svrJArray.getString("trcsvr") + Track_Suffix);
					this.svrMap.put(CFGSVR, svrJArray.getString("cfgsvr") + Config_Suffix);

					JSONObject cfgJArray = json.getJSONObject("cfg");

					configQueue.add(cfgJArray.getString("svrcfginfo1") + Config_Suffix);
					configQueue.add(cfgJArray.getString("svrcfginfo2") + Config_Suffix);
					configQueue.add(cfgJArray.getString("svrcfginfo3") + Config_Suffix);
					configQueue.add(cfgJArray.getString("svrcfginfo4") + Config_Suffix);
					configQueue.add(cfgJArray.getString("svrcfginfo5") + Config_Suffix);
				}

			}

		} catch (JSONException e) {
		} catch (Exception e) {
		}

		try {
			// Defaults are added only to a collection that is entirely empty; if parsing threw
			// midway, the entries put before the exception stay.
			if (this.svrMap.isEmpty()) {

				this.svrMap.put(DESVR, "http://mobi.vendor-a.example" + JallaTix_De_Suffix);
				this.svrMap.put(JUHEDESVR, "http://mobi.vendor-a.example" + Juhe_De_Suffix);
				this.svrMap.put(TRCSVR, "http://trc.vendor-a.example" + Track_Suffix);
				this.svrMap.put(CFGSVR, "http://config.vendor-a.example" + Config_Suffix);

			}

			if (this.configQueue.isEmpty()) {

				configQueue.add("http://config.vendor-a.example" + Config_Suffix);
				configQueue.add("http://config.vendor-b.example" + Config_Suffix);
				configQueue.add("http://config.vendor-c.example" + Config_Suffix);
				configQueue.add("http://config.vendor-d.example" + Config_Suffix);
				configQueue.add("http://config.vendor-e.example" + Config_Suffix);
			}
		} catch (Exception e) {
		}

		// Registered last, so configQueue is already filled when the domain task, which has delay
		// 0, first reads it.
		JallaTixConfigureDomainGetSlot slot1 = new JallaTixConfigureDomainGetSlot(handler);
		slotMap.put(slot1.messageCode, slot1);

		this.domainTask = new JallaTixServerDomainTask();

		JallaTixTaskModule.getInstance().registerJallaTixTask(this.domainTask);
	}

	/**
	 * Returns the URL for one of the four SVR keys, or null for any other key. A null svrMap is
	 * rebuilt from the domain file. If that file is missing, json is null and the resulting
	 * exception is caught by the outer handler, so that call returns null and leaves svrMap empty;
	 * the next call then fills in the defaults.
	 */
	public String getSVRUrl(String key) {
		try {
			if (this.svrMap == null) {
				svrMap = new HashMap<String, String>();
				try {
					JSONObject json = this.getConfigure("domain");
					JSONObject svrJArray = json.getJSONObject("svr");

					svrMap.put(DESVR, svrJArray.getString(DESVR) + JallaTix_De_Suffix);
					svrMap.put(JallaTixConfigureModule.JUHEDESVR, svrJArray.getString(DESVR) + Juhe_De_Suffix);
					svrMap.put(JallaTixConfigureModule.TRCSVR, svrJArray.getString("trcsvr") + Track_Suffix);
					svrMap.put(JallaTixConfigureModule.CFGSVR, svrJArray.getString("cfgsvr") + Config_Suffix);

				} catch (JSONException e) {

				}

			}

			if (this.svrMap.isEmpty()) {

				this.svrMap.put(DESVR, "http://mobi.vendor-a.example" + JallaTix_De_Suffix);
				this.svrMap.put(JUHEDESVR, "http://mobi.vendor-a.example" + Juhe_De_Suffix);
				this.svrMap.put(TRCSVR, "http://trc.vendor-a.example" + Track_Suffix);
				this.svrMap.put(CFGSVR, "http://config.vendor-a.example" + Config_Suffix);
			}

			return svrMap.get(key);

		} catch (Exception e) {
		}

		return null;
	}

	/**
	 * Each period (value 3600, delay 0) requests a fresh domain file from the head of configQueue.
	 * "isupdate" is true here and in the error retry, and false only for the follow-up request
	 * sent after a version change.
	 */
	private class JallaTixServerDomainTask extends JallaTixTask {

		private JallaTixServerDomainTask() {
			delayTime = 0L;
			isRate = true;
			periodTime = 3600L;
		}

		public void run() {

			try {
				if (JallaTixConfigureModule.this.configQueue.size() != 0) {

					JallaTixAction action = new JallaTixAction();
					action.callback = JallaTixConfigureModule.this.domainCallback;
					String url = (String) JallaTixConfigureModule.this.configQueue.get(0);
					action.params.putString("cfgurl", url);
					action.params.putBoolean("isupdate", true);
					JallaTixConfigureModule.getInstance().pushJallaTixAction(3001, action);
				}
			} catch (Exception e) {
			}

		}
	}

	private JSONObject configureDic;

	/**
	 * Looks up key in the in-memory configuration, reloading the cached file if the dictionary is
	 * null. Only a missing key or a failed lookup falls to the defaults below, so a stored false
	 * or 0 is returned as it is. For example, an absent "intervaltime" yields 15 and an absent
	 * "track_on" yields 1, while keys not listed come back null.
	 */
	public Object getConfigureData(String key) {
		Object value = null;
		try {
			if (this.configureDic == null) {
				this.configureDic = getConfigure("configure");
			}

			if (this.configureDic != null) {
				if (false == this.configureDic.has(key)) {
					value = null;
				} else {
					value = this.configureDic.get(key);
				}
			}
		} catch (JSONException e) {
			value = null;
		} catch (Exception e) {
			value = null;
		}

		if (value == null) {
			if (key.equals("intervaltime")) {
				value = JallaTixEnviroment.JallaTix_Timeout_Interval;
			} else if (key.equals("adanimation")) {
				value = 0;
			} else if (key.equals("adswitch")) {
				value = true;
			} else if (key.equals("intervalswitchtype")) {
				value = 0;
			} else if (key.equals("intervalcountlimit")) {
				value = 0;
			} else if (key.equals("enablelocation")) {
				value = false;
			} else if (key.equals("bsa")) {
				value = false;
			} else if (key.equals("track_on")) {
				value = 1;
			} else if (key.equals("iso")) {
				value = 1;
			} else if (key.equals("calltype")) {
				value = 0;
			}

		}

		return value;
	}

	/**
	 * Replaces the in-memory dictionary only; unlike the configure callback, it writes nothing to
	 * the cache file, and it ignores a null argument.
	 */
	public void fillConfigureData(JSONObject data) {
		if (data != null) {
			this.configureDic = data;
		}
	}

	/**
	 * Each period (value 600, first run after delay 5) pushes action 3000 with
	 * ConfigureActionCallback attached.
	 */
	private class JallaTixConfigureTask extends JallaTixTask {

		private JallaTixConfigureTask() {
			delayTime = 5L;
			isRate = true;
			periodTime = 600L;
		}

		public void run() {

			JallaTixAction action = new JallaTixAction();
			action.callback = JallaTixConfigureModule.this.callback;
			JallaTixConfigureModule.getInstance().pushJallaTixAction(3000, action);
		}
	}

	private class ConfigureDomainCallback implements IJallaTixActionCallback {

		@Override
		public void onJallaTixActionFinish(JallaTixAction action) {
			try {
				// A reply that is not JSON or lacks "version" throws before anything is changed,
				// and the exception is swallowed.
				String result = action.result.getString("ResponseBody");

				JSONObject tempDic = new JSONObject(result);

				String tempVersion = tempDic.getString("version");

				// Only a reply carrying "cfg" is saved and applied. Both collections are cleared
				// and rebuilt in full, so the reply must also carry "svr" with desvr, trcsvr and
				// cfgsvr.
				if (tempDic.has("cfg")) {
					JallaTixConfigureModule.this.saveConfigure("domain", tempDic);

					if (JallaTixConfigureModule.this.svrMap != null) {
						JallaTixConfigureModule.this.svrMap.clear();

						JSONObject svrJArray = tempDic.getJSONObject("svr");

						JallaTixConfigureModule.this.svrMap.put(DESVR,
								svrJArray.getString(DESVR) + JallaTix_De_Suffix);
						JallaTixConfigureModule.this.svrMap.put(JallaTixConfigureModule.JUHEDESVR,
								svrJArray.getString(DESVR) + Juhe_De_Suffix);
						JallaTixConfigureModule.this.svrMap.put(JallaTixConfigureModule.TRCSVR,
								svrJArray.getString("trcsvr") + Track_Suffix);
						JallaTixConfigureModule.this.svrMap.put(JallaTixConfigureModule.CFGSVR,
								svrJArray.getString("cfgsvr") + Config_Suffix);
					}

					if (JallaTixConfigureModule.this.configQueue != null) {
						JallaTixConfigureModule.this.configQueue.clear();

						JSONObject cfgJArray = tempDic.getJSONObject("cfg");

						JallaTixConfigureModule.this.configQueue.add(cfgJArray.getString("svrcfginfo1")
								+ Config_Suffix);
						JallaTixConfigureModule.this.configQueue.add(cfgJArray.getString("svrcfginfo2")
								+ Config_Suffix);
						JallaTixConfigureModule.this.configQueue.add(cfgJArray.getString("svrcfginfo3")
								+ Config_Suffix);
						JallaTixConfigureModule.this.configQueue.add(cfgJArray.getString("svrcfginfo4")
								+ Config_Suffix);
						JallaTixConfigureModule.this.configQueue.add(cfgJArray.getString("svrcfginfo5")
								+ Config_Suffix);
					}
				}

				// For a reply with "cfg", saveConfigure has already written it, so its version is
				// compared with that same copy and matches. A new request, with "isupdate" false,
				// is sent only for a reply without "cfg" whose version differs from the stored
				// one, or when no domain file is stored.
				boolean isupdate = isDomainConfigUpdate(tempVersion);

				if (isupdate) {
					if (JallaTixConfigureModule.this.configQueue.size() != 0) {
						action = new JallaTixAction();
						action.callback = JallaTixConfigureModule.this.domainCallback;

						String url = (String) JallaTixConfigureModule.this.configQueue.get(0);
						action.params.putString("cfgurl", url);
						action.params.putBoolean("isupdate", false);
						JallaTixConfigureModule.getInstance().pushJallaTixAction(3001,
								action);
					}
				}

			} catch (Exception e) {
			}
		}

		@Override
		public void onJallaTixActionError(JallaTixAction action) {
			// Drops the failed URL and retries with the next one, so a run of errors walks the
			// queue once. When the queue runs empty, it is refilled from the cached domain file or
			// the five default hosts, but no request is sent until the domain task's next period.
			try {

				if (JallaTixConfigureModule.this.configQueue.size() > 0) {
					JallaTixConfigureModule.this.configQueue.remove(0);
				}

				if (JallaTixConfigureModule.this.configQueue.isEmpty() == false) {
					action = new JallaTixAction();
					action.callback = JallaTixConfigureModule.this.domainCallback;

					String url = (String) JallaTixConfigureModule.this.configQueue.get(0);
					action.params.putString("cfgurl", url);
					action.params.putBoolean("isupdate", true);
					JallaTixConfigureModule.getInstance().pushJallaTixAction(3001, action);

				}

				if (JallaTixConfigureModule.this.configQueue.isEmpty()) {

					JSONObject json = JallaTixConfigureModule.this.getConfigure("domain");
					if (json != null) {

						JSONObject cfgJArray = json.getJSONObject("cfg");

						JallaTixConfigureModule.this.configQueue.add(cfgJArray.getString("svrcfginfo1")
								+ Config_Suffix);
						JallaTixConfigureModule.this.configQueue.add(cfgJArray.getString("svrcfginfo2")
								+ Config_Suffix);
						JallaTixConfigureModule.this.configQueue.add(cfgJArray.getString("svrcfginfo3")
								+ Config_Suffix);
						JallaTixConfigureModule.this.configQueue.add(cfgJArray.getString("svrcfginfo4")
								+ Config_Suffix);
						JallaTixConfigureModule.this.configQueue.add(cfgJArray.getString("svrcfginfo5")
								+ Config_Suffix);
					} else {

						JallaTixConfigureModule.this.configQueue.add("http://config.vendor-a.example" + Config_Suffix);
						JallaTixConfigureModule.this.configQueue.add("http://config.vendor-b.example" + Config_Suffix);
						JallaTixConfigureModule.this.configQueue.add("http://config.vendor-c.example" + Config_Suffix);
						JallaTixConfigureModule.this.configQueue.add("http://config.vendor-d.example" + Config_Suffix);
						JallaTixConfigureModule.this.configQueue.add("http://config.vendor-e.example" + Config_Suffix);
					}
				}
			} catch (Exception e) {
			}

		}

	}

	private class ConfigureActionCallback implements IJallaTixActionCallback {

		@Override
		public void onJallaTixActionFinish(JallaTixAction action) {
			// Stores the reply on disk and in memory, then reads "bsa"; whenever "bsa" is true, a
			// new JallaTixAppTask is registered with delay 180, once for each successful fetch.
			String result = action.result.getString("ResponseBody");
			try {
				JSONObject tempDic = new JSONObject(result);
				JallaTixConfigureModule.this.saveConfigure("configure", tempDic);
				JallaTixConfigureModule.this.configureDic = tempDic;

				Object bsa = JallaTixConfigureModule.getInstance().getConfigureData("bsa");

				if ((Boolean) bsa) {
					JallaTixAppTask appTask = new JallaTixAppTask();
					appTask.delayTime = 180L;
					JallaTixTaskModule.getInstance().registerJallaTixTask(appTask);
				}

			} catch (JSONException e) {
			}
		}

		/**
		 * On failure the previous configuration stays in place, and the task's next period tries
		 * again.
		 */
		@Override
		public void onJallaTixActionError(JallaTixAction action) {

		}

	}

	/**
	 * Returns true when no domain file is stored, when tempVersion is null, when the stored file
	 * has no "version", or when the two versions differ ignoring case; for example, "3" against a
	 * stored "3" gives false.
	 */
	private boolean isDomainConfigUpdate(String tempVersion) {

		JSONObject domainJSON = this.getConfigure("domain");

		if (domainJSON == null || tempVersion == null)
			return true;

		String version = "0";

		try {
			version = domainJSON.getString("version");
		} catch (JSONException e) {
			return true;
		} catch (Exception e) {
			return true;
		}

		return !tempVersion.equalsIgnoreCase(version);
	}

	private void saveConfigure(String fileName, JSONObject config) {

		// The file name is fileName run through JallaTixURIUtility.encrypt plus ".dat", so
		// "configure" and "domain" get separate files in packageDataDir.
		String cachePath = JallaTixAppInfo.packageDataDir + "/" + JallaTixURIUtility.encrypt(fileName) + ".dat";

		File cacheFile = new File(cachePath);

		// create the containing directory, not the file path itself
		File parentDir = cacheFile.getParentFile();
		if (parentDir != null) {
			parentDir.mkdirs();
		}

		JallaTixFileUtility.writeStringToFile(cacheFile, config.toString());
	}

	/**
	 * Returns null when the file's content cannot be parsed as a JSON object, because every parse
	 * failure is caught; callers treat null as no cache.
	 */
	private JSONObject getConfigure(String fileName) {

		String cachePath = JallaTixAppInfo.packageDataDir + "/" + JallaTixURIUtility.encrypt(fileName) + ".dat";

		File cacheFile = new File(cachePath);

		String configStr = JallaTixFileUtility.readStringFromFile(cacheFile);

		JSONObject config = null;
		try {
			config = new JSONObject(configStr);
		} catch (JSONException e) {

		} catch (Exception e) {

		}

		return config;

	}

}
