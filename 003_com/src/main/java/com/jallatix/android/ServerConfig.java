/*
 * Keeps the SDK's server configuration and server URL lists, seeded from cached JSON files and
 * kept fresh by two repeating tasks that the singleton's constructor schedules. ConfigUpdateTask
 * pushes action 3000, and ConfigResponseListener saves the returned config. CfgCheckTask pushes
 * action 3001 for the head of cfgUrls; DomainResponseListener saves the domain file and rebuilds
 * both URL collections in place, or on failure moves on to the next URL. getConfig() and
 * getServerUrl() read this shared state and fall back to built-in defaults when neither cache nor
 * server supplies a value.
 */
package com.jallatix.android;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class ServerConfig extends ServiceBase {

	/**
	 * Created eagerly at class load, so the constructor, and with it the task scheduling, runs
	 * when the class is first used.
	 */
	private static ServerConfig instance = new ServerConfig();

	public static ServerConfig getInstance() {
		if (instance == null)
			instance = new ServerConfig();
		return instance;
	}

	/**
	 * Starts from the cached file or the defaults seeded below, and is replaced wholesale on each
	 * successful config fetch.
	 */
	private JSONObject configJson = null;

	private final ConfigResponseListener configListener;
	private final DomainResponseListener domainListener;

	private final ConfigUpdateTask configUpdateTask;
	private final CfgCheckTask cfgCheckTask;

	private Map<String, String> serverUrls;
	/**
	 * The head of this list is the URL that CfgCheckTask queries; DomainResponseListener.onFailure
	 * removes it to advance to the next URL.
	 */
	private List<String> cfgUrls;

	/**
	 * Ensures BsaReportTask is scheduled at most once across the repeated config updates.
	 */
	private boolean bsaTaskScheduled = false;

	private ServerConfig() {
		ConfigSlot configSlot = new ConfigSlot(handler);
		slotMap.put(configSlot.slotKey, configSlot);

		this.configListener = new ConfigResponseListener();
		this.domainListener = new DomainResponseListener();

		this.configUpdateTask = new ConfigUpdateTask(); 
		
		// Without a cached config, this seeds the same values getConfig() falls back to, except
		// track_on, which only getConfig() supplies.
		try {
			this.configJson = loadJson("configure");
			if (this.configJson == null) {
				this.configJson = new JSONObject();
				this.configJson.put("intervaltime", 15);
				this.configJson.put("intervalcountlimit", 0);
				this.configJson.put("intervalswitchtype", 0);
				this.configJson.put("enablelocation", false);
				this.configJson.put("adanimation", 0);
				this.configJson.put("adswitch", true);
				this.configJson.put("bsa", false);
			}
		} catch (JSONException e) {
			;
		}
		
		TaskScheduler.getInstance().addTask(configUpdateTask); 
		
		try {
			if (serverUrls == null || cfgUrls == null) {
				JSONObject domainJson;
				serverUrls = new HashMap<String, String>();
				cfgUrls = new ArrayList<String>();
				domainJson = loadJson("domain");
				// A missing domain file leaves both collections empty for the fallbacks below. A
				// JSONException partway through keeps the entries already added; only a collection
				// that ends up empty receives the built-in URLs.
				if (domainJson != null) {
					JSONObject svrJson = domainJson.getJSONObject("svr");
					serverUrls.put("desvr", svrJson.getString("desvr") + "/sdk/default.js");
					serverUrls.put("trcsvr", svrJson.getString("trcsvr") + "/trc/sdk/x.gif?");
					serverUrls.put("cfgsvr", svrJson.getString("cfgsvr") + "/cfg/cfg.js");

					JSONObject cfgJson = domainJson.getJSONObject("cfg");
					cfgUrls.add(cfgJson.getString("svrcfginfo1") + "/cfg/cfg.js");
					cfgUrls.add(cfgJson.getString("svrcfginfo2") + "/cfg/cfg.js");
					cfgUrls.add(cfgJson.getString("svrcfginfo3") + "/cfg/cfg.js");
					cfgUrls.add(cfgJson.getString("svrcfginfo4") + "/cfg/cfg.js");
					cfgUrls.add(cfgJson.getString("svrcfginfo5") + "/cfg/cfg.js");
				}
			}
		} catch (JSONException e) {;
		} catch(Exception e) {;}
		
		try {
			if (serverUrls.isEmpty()) {
				serverUrls.put("desvr", "http://delivery.adnet.example/sdk/default.js");
				serverUrls.put("trcsvr", "http://track.adnet.example/trc/sdk/x.gif?");
				serverUrls.put("cfgsvr", "http://setup1.adnet.example/cfg/cfg.js");
			}
			if (cfgUrls.isEmpty()) {
				cfgUrls.add("http://setup1.adnet.example/cfg/cfg.js");
				cfgUrls.add("http://setup2.adnet.example/cfg/cfg.js");
				cfgUrls.add("http://setup3.adnet.example/cfg/cfg.js");
				cfgUrls.add("http://setup4.adnet.example/cfg/cfg.js");
				cfgUrls.add("http://setup5.adnet.example/cfg/cfg.js");
			}
		} catch(Exception e) {;}

		DomainSlot domainSlot = new DomainSlot(handler);
		slotMap.put(domainSlot.slotKey, domainSlot);
		
		this.cfgCheckTask = new CfgCheckTask();

		TaskScheduler.getInstance().addTask(cfgCheckTask);
	}

	final class ConfigUpdateTask extends RepeatingTask {
		
		private ServerConfig owner;
		private ConfigUpdateTask() {
			super();
			owner = ServerConfig.this;
			// Runs first after a delay of 5 and then every 600, in the scheduler's units.
			delay = 5;
			repeat = true;
			interval = 600;
		}

		@Override
		public final void run() {
			JallaTixAction action = new JallaTixAction();
			action.callback = owner.configListener;
			// Posts through the singleton; ConfigResponseListener handles the reply.
			getInstance().pushJallaTixAction(3000, action);
		}
	}

	final class CfgCheckTask extends RepeatingTask {
		private ServerConfig owner;
		private CfgCheckTask()	{
			super();
			owner = ServerConfig.this;
			// Runs immediately and then every 3600, always asking whichever URL earlier failures
			// have left at the head of cfgUrls.
			delay = 0;
			repeat = true;
			interval = 3600;
		}

		@Override
		public final void run() {
			try {
				if (owner.cfgUrls.size() == 0) return;
				JallaTixAction action = new JallaTixAction();
				action.callback = owner.domainListener;
				action.params.putString("cfgurl", owner.cfgUrls.get(0));
				// isupdate is true for scheduled checks and failover retries, and false only for
				// the follow-up that DomainResponseListener sends after a version change.
				action.params.putBoolean("isupdate", true);
				 getInstance().pushJallaTixAction(3001, action);
			} catch(Exception e) {;}
		}
	}

	/**
	 * Reloads the cached file if configJson is null, then returns the stored value. A missing
	 * field or an error falls back to a per-field default: for example, "track_on" gives 1,
	 * "intervaltime" gives 15, and an unrecognised name gives null.
	 */
	public final Object getConfig(String field) {
		Object ret = null;
		try {
			if (configJson == null)
				configJson = loadJson("configure");
			if (configJson == null)
				ret = null;
			else if (false == configJson.has(field))
				ret = null;
			else
				ret = configJson.get(field);
		} catch (JSONException e) {
			ret = null;
		} catch (Exception e) {
			ret = null;
		}

		if (ret == null) {
			if (field.equals("intervaltime")) {
				ret = 15;
			} else if(field.equals("adanimation")) {
				ret = 0;
			} else if(field.equals("adswitch")) {
				ret = true;
			} else if(field.equals("intervalswitchtype")) {
				ret = 0;
			} else if(field.equals("intervalcountlimit")) {
				ret = 0;
			} else if(field.equals("enablelocation")) {
				ret = false;
			} else if (field.equals("bsa")) {
				ret = false;
			}else if (field.equals("track_on")) {
				ret = 1;
			}
		}
		return ret;
	}
	
	/**
	 * Valid keys are "desvr", "trcsvr" and "cfgsvr"; any other key returns null. An empty map is
	 * filled with the built-in URLs before the lookup.
	 */
	public final String getServerUrl(String index) {
		String ret = null;
		try {
			if (serverUrls == null) {
				JSONObject domainJson;
				serverUrls = new HashMap<String, String>();
				try {
					domainJson = loadJson("domain");
					JSONObject svrJson = domainJson.getJSONObject("svr");
					serverUrls.put("desvr", svrJson.getString("desvr") + "/sdk/default.js");
					serverUrls.put("trcsvr", svrJson.getString("trcsvr") + "/trc/sdk/x.gif?");
					serverUrls.put("cfgsvr", svrJson.getString("cfgsvr") + "/cfg/cfg.js");
				} catch (JSONException e) {;} 
			}
			if (serverUrls.isEmpty()) {
				serverUrls.put("desvr", "http://delivery.adnet.example/sdk/default.js");
				serverUrls.put("trcsvr", "http://track.adnet.example/trc/sdk/x.gif?");
				serverUrls.put("cfgsvr", "http://setup1.adnet.example/cfg/cfg.js");
			}

			ret = serverUrls.get(index);
		} catch (Exception e) {ret = null;}
		return ret;
	}

	/**
	 * Reports a change unless the cached domain file holds a "version" equal to the argument,
	 * ignoring case. No cache, a null argument or a missing key all count as changed; for example,
	 * cached "A1" against "a1" gives false.
	 */
	private boolean isVersionChanged(String version) {
		JSONObject json;
		if ((json = loadJson("domain")) == null) return true;
		if (version == null) return true;
		String oldVersion;
		try {
			oldVersion = json.getString("version");
		} catch (JSONException e) {
			return true;
		} catch (Exception e) {
			return true;
		}
		if (version.equalsIgnoreCase(oldVersion))
			return false;
		return true;
	}

	final class ConfigResponseListener implements JallaTixCallback {
		private ServerConfig owner;

		private ConfigResponseListener() {
			owner = ServerConfig.this;
		}

		/**
		 * The body must parse as a JSON object; otherwise the JSONException is swallowed and the
		 * previous config stays in memory. The file name follows the encrypt(category) + ".dat"
		 * naming that loadJson reads back.
		 */
		public final void onSuccess(JallaTixAction action) {
			String resultStr = action.result.getString("ResponseBody");
			try {
				JSONObject json = new JSONObject(resultStr);
				String path = GlobalState.filesDir;
				path += "/" + JallaTixURIUtility.encrypt("configure") + ".dat";
				File configFile = new File(path);
				configFile.mkdirs();
				FileUtil.writeFile(configFile, json.toString());
				owner.configJson = json;

				// Read after configJson is replaced, so the flag reflects the response just saved;
				// the report task is added once, with delay 180 and interval 24*60*60.
				boolean bsaEnabled = (Boolean)ServerConfig.getInstance().getConfig("bsa");

			    if (bsaEnabled && !owner.bsaTaskScheduled) {
			        owner.bsaTaskScheduled = true;
			        BsaReportTask bsaTask = new BsaReportTask();
			        bsaTask.delay = 180;
			        bsaTask.interval = 24*60*60;
			        TaskScheduler.getInstance().addTask(bsaTask);
			    }

			} catch (JSONException e) {
			}
		}

		/**
		 * A failure leaves the current config in place until the next ConfigUpdateTask run.
		 */
		public final void onFailure(JallaTixAction action) {
		}
	}

	final class DomainResponseListener implements JallaTixCallback {
		private ServerConfig owner;

		private DomainResponseListener() {
			owner = ServerConfig.this;
		}

		/**
		 * A response without "version" throws and is ignored entirely. Only a response containing
		 * "cfg" is cached and rebuilds both URL collections by clearing and refilling them.
		 * Because the file is written first, the version check below then compares against this
		 * same response.
		 */
		public final void onSuccess(JallaTixAction action) {
			try {
				String resultStr = action.result.getString("ResponseBody");
				JSONObject newJson = new JSONObject(resultStr);
				String version = newJson.getString("version");
				if (newJson.has("cfg")) {
					String path = GlobalState.filesDir;
					path += "/" + JallaTixURIUtility.encrypt("domain") + ".dat";
					File domainFile = new File(path);
					domainFile.mkdirs();
					FileUtil.writeFile(domainFile, newJson.toString());
					if (owner.serverUrls != null) {
						owner.serverUrls.clear();
						JSONObject svrJson = newJson.getJSONObject("svr");
						owner.serverUrls.put("desvr", svrJson.getString("desvr") + "/sdk/default.js");
						owner.serverUrls.put("trcsvr", svrJson.getString("trcsvr") + "/trc/sdk/x.gif?");
						owner.serverUrls.put("cfgsvr", svrJson.getString("cfgsvr") + "/cfg/cfg.js");
					}
					if (owner.cfgUrls != null) {
						owner.cfgUrls.clear();
						JSONObject cfgJson = newJson.getJSONObject("cfg");
						owner.cfgUrls.add(cfgJson.getString("svrcfginfo1") + "/cfg/cfg.js");
						owner.cfgUrls.add(cfgJson.getString("svrcfginfo2") + "/cfg/cfg.js");
						owner.cfgUrls.add(cfgJson.getString("svrcfginfo3") + "/cfg/cfg.js");
						owner.cfgUrls.add(cfgJson.getString("svrcfginfo4") + "/cfg/cfg.js");
						owner.cfgUrls.add(cfgJson.getString("svrcfginfo5") + "/cfg/cfg.js");
					}
				}
				// A follow-up request to the head URL, with isupdate false, goes out only when the
				// version differs from the cache and URLs remain.
				if (owner.isVersionChanged(version) && owner.cfgUrls.size() != 0) {
					JallaTixAction newAction = new JallaTixAction();
					newAction.callback = owner.domainListener;
					newAction.params.putString("cfgurl", owner.cfgUrls.get(0));
					newAction.params.putBoolean("isupdate", false);
					ServerConfig.getInstance().pushJallaTixAction(3001, newAction);
				}
			} catch (Exception e) {;}
		}

		/**
		 * Fails over by dropping the head URL and querying the next. With five URLs that all fail,
		 * each failure removes one and asks the next until the fifth empties the list. The list is
		 * then refilled from the cached domain file's cfg block, or from the built-in list,
		 * without a new request, so the next CfgCheckTask run starts over.
		 */
		public final void onFailure(JallaTixAction action) {
			try {
				if (owner.cfgUrls.size() > 0)
					owner.cfgUrls.remove(0);
				if (!owner.cfgUrls.isEmpty()) {
					JallaTixAction newAction = new JallaTixAction();
					newAction.callback = owner.domainListener;
					newAction.params.putString("cfgurl", owner.cfgUrls.get(0));
					newAction.params.putBoolean("isupdate", true);
					ServerConfig.getInstance().pushJallaTixAction(3001, newAction);
				}
				if (!owner.cfgUrls.isEmpty()) return;
				JSONObject domainJson = loadJson("domain");
				if (domainJson == null) {
					owner.cfgUrls.add("http://setup1.adnet.example/cfg/cfg.js");
					owner.cfgUrls.add("http://setup2.adnet.example/cfg/cfg.js");
					owner.cfgUrls.add("http://setup3.adnet.example/cfg/cfg.js");
					owner.cfgUrls.add("http://setup4.adnet.example/cfg/cfg.js");
					owner.cfgUrls.add("http://setup5.adnet.example/cfg/cfg.js");				
				} else {
					JSONObject cfgJson = domainJson.getJSONObject("cfg");
					owner.cfgUrls.add(cfgJson.getString("svrcfginfo1") + "/cfg/cfg.js");
					owner.cfgUrls.add(cfgJson.getString("svrcfginfo2") + "/cfg/cfg.js");
					owner.cfgUrls.add(cfgJson.getString("svrcfginfo3") + "/cfg/cfg.js");
					owner.cfgUrls.add(cfgJson.getString("svrcfginfo4") + "/cfg/cfg.js");
					owner.cfgUrls.add(cfgJson.getString("svrcfginfo5") + "/cfg/cfg.js");
				}
			} catch (Exception e){;}
		}
	}

	// reads the cached "<encrypted category>.dat" file from the files directory
	private static JSONObject loadJson(String category) {
		JSONObject ret = null;

		String path;
		path = GlobalState.filesDir;
		// Must match the naming the listeners use when writing, or saved files are never read
		// back.
		path += "/" + JallaTixURIUtility.encrypt(category);
		path += ".dat";

		File configFile = new File(path);

		String jsonStr = FileUtil.readFile(configFile);
		try {
			// Anything readFile returns that does not parse as a JSON object, null included,
			// yields null, which callers treat as having no cache.
			ret = new JSONObject(jsonStr);
		} catch (JSONException e) {
			ret = null;
		} catch (Exception e) {
			ret = null;
		}
		return ret;
	}

}
