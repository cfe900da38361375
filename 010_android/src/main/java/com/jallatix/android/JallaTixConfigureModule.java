/*
 * Singleton that keeps the SDK's remote configuration and server address lists. It loads both from
 * local files when constructed and refreshes them on timers. ConfigureTask pushes a
 * Configure_Get_Action, and ConfigureCallback stores the reply in memory and on disk. DomainTask
 * asks the first config URL for domain data, and DomainCallback rewrites the domain file and both
 * URL tables. On a domain error the head URL is dropped and the next one is tried. When the list
 * runs out it is refilled from the file or built-in defaults. getSVRUrl and getConfigureData read
 * this shared state and fall back to defaults.
 */
package com.jallatix.android;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JallaTixConfigureModule extends JallaTixLogicModule {
	
	/**
	 * Created when the class loads. The constructor builds its file paths from
	 * JallaTixAppInfo.packageDataDir, so the stored files are found only if initJallaTixInfo has
	 * set that before this class is first used.
	 */
	private static JallaTixConfigureModule instance = new JallaTixConfigureModule();
	
	private final DomainCallback domainCallback;
	private final ConfigureCallback configureCallback;
	
	final private DomainTask domainTask;
	final private ConfigureTask configureTask;	
	
	/**
	 * Replaced as a whole by ConfigureCallback or fillConfigureData, never merged key by key.
	 */
	private JSONObject configureData = null;
	/**
	 * Maps the four type keys below to full URLs; both ad-script URLs come from the same "desvr"
	 * host with different paths.
	 */
	private Map<String,String> svrUrls;
    /**
     * Ordered list of config-server URLs; index 0 is always the one requested next, and the domain
     * error path removes it on failure.
     */
    private List<String> cfgUrls;
    
    public static final String JUHEDESVR = "juhedesvr";
    public static final String DESVR = "desvr";
    public static final String TRCSVR = "trcsvr";
    public static final String CFGSVR = "cfgsvr";
    
	public static JallaTixConfigureModule getInstance(){
		if(instance == null){
			instance = new JallaTixConfigureModule();
		}
		return instance;
	}

	private JallaTixConfigureModule() {
		super();
		
		ConfigureGetMessage configureGetMessage = new ConfigureGetMessage(handler);
		// Registering the message under its code lets pushed actions with that code find it; the
		// domain message at 397 follows the same pattern.
		slotMap.put(configureGetMessage.messageCode, configureGetMessage);
		configureCallback = new ConfigureCallback();
		domainCallback = new DomainCallback();
		configureTask = new ConfigureTask();
		try {
			// When the file is absent or unparsable, readJsonFile returns null and the defaults
			// below are used; they match the fallbacks in getConfigureData.
			configureData = readJsonFile("configure");
			if (configureData==null) {
				configureData = new JSONObject();
				configureData.put("intervaltime", 15);  // 默认15
				configureData.put("intervalcountlimit", 0); // 默认0
				configureData.put("intervalswitchtype", 0);
				configureData.put("enablelocation", false);
				configureData.put("adanimation", 0);// 默认0
				configureData.put("adswitch", true);
				configureData.put("bsa", false);
			}
		} catch (JSONException e) {

		}
		// ConfigureTask runs after delayTime 5 and then every periodTime 600 at a fixed rate.
		JallaTixTaskModule.getInstance().registerJallaTixTask(configureTask);

		try {
			// Neither field has an initializer, so both are null here and this block always runs
			// during construction.
			if (this.svrUrls == null || this.cfgUrls == null) {				
				svrUrls = new HashMap<String, String>();
				cfgUrls = new ArrayList<String>();
				
				JSONObject fileData = readJsonFile("domain");
				if (fileData != null) {
					JSONObject svrData = fileData.getJSONObject("svr");
					svrUrls.put(DESVR,svrData.getString("desvr") + "/sdk/default.js");
					svrUrls.put(JUHEDESVR,svrData.getString("desvr") + "/sdkbox/default.js");
					svrUrls.put(TRCSVR,svrData.getString("trcsvr") + "/trc/sdk/x.gif?");				
					svrUrls.put(CFGSVR,svrData.getString("cfgsvr") + "/cfg/cfg.js");
					
					JSONObject cfgData = fileData.getJSONObject("cfg");
									
					// A missing key throws and is swallowed, so entries added before it stay and
					// the rest are skipped. If svrcfginfo3 is missing, the list holds two URLs, is
					// not empty, and the defaults below are not applied.
					cfgUrls.add(cfgData.getString("svrcfginfo1") + "/cfg/cfg.js");
					cfgUrls.add(cfgData.getString("svrcfginfo2") + "/cfg/cfg.js");
					cfgUrls.add(cfgData.getString("svrcfginfo3") + "/cfg/cfg.js");
					cfgUrls.add(cfgData.getString("svrcfginfo4") + "/cfg/cfg.js");
					cfgUrls.add(cfgData.getString("svrcfginfo5") + "/cfg/cfg.js");			
					
				}
			}
			
		} catch (JSONException e) {

		} catch (Exception e) {

		}
		// 保护 防止出错 
		try {
			// The built-in fallbacks apply only when nothing at all was read from the file.
			if (svrUrls.isEmpty()) {
				svrUrls.put(DESVR,"http://ads.example/sdk/default.js");
				svrUrls.put(JUHEDESVR,"http://ads.example/sdkbox/default.js");
				svrUrls.put(TRCSVR,"http://track.example/trc/sdk/x.gif?");
				svrUrls.put(CFGSVR,"http://config1.example/cfg/cfg.js");				
			}
			
			if (cfgUrls.isEmpty()) {
				cfgUrls.add("http://config1.example/cfg/cfg.js");
				cfgUrls.add("http://config2.example/cfg/cfg.js");
				cfgUrls.add("http://config3.example/cfg/cfg.js");
				cfgUrls.add("http://config4.example/cfg/cfg.js");
				cfgUrls.add("http://config5.example/cfg/cfg.js");
			}
		} catch (Exception e) {

		}
		
		ConfigureDomainGetMessage configureDomainGetMessage = new ConfigureDomainGetMessage(handler);
		slotMap.put(configureDomainGetMessage.messageCode, configureDomainGetMessage);
		// DomainTask uses delayTime 0, so the domain refresh starts at once, then repeats every
		// periodTime 3600.
		domainTask = new DomainTask();
		JallaTixTaskModule.getInstance().registerJallaTixTask(domainTask);
		
	}
	
	/**
	 * Returns the full URL for one of the four type keys, or null for any other key. If a
	 * DomainCallback cleared the map and then failed while parsing, the empty map is refilled with
	 * the built-in defaults here.
	 */
	public String getSVRUrl(String type) {
		try {
			if (svrUrls == null) {				
				svrUrls = new HashMap<String, String>();
				JSONObject fileData = null;
				try {
					fileData = readJsonFile("domain");				
					JSONObject svrData = fileData.getJSONObject("svr");
					svrUrls.put(DESVR,svrData.getString("desvr") + "/sdk/default.js");
					svrUrls.put(JUHEDESVR,svrData.getString("desvr") + "/sdkbox/default.js");
					svrUrls.put(TRCSVR,svrData.getString("trcsvr") + "/trc/sdk/x.gif?");				
					svrUrls.put(CFGSVR,svrData.getString("cfgsvr") + "/cfg/cfg.js");
					
				} catch (JSONException e) {

				}					
			}
			
			if (svrUrls.isEmpty()) {
				svrUrls.put(DESVR,"http://ads.example/sdk/default.js");
				svrUrls.put(JUHEDESVR,"http://ads.example/sdkbox/default.js");
				svrUrls.put(TRCSVR,"http://track.example/trc/sdk/x.gif?");
				svrUrls.put(CFGSVR,"http://config1.example/cfg/cfg.js");				
			}
			
			return svrUrls.get(type);
		} catch (Exception e) {

		}
		return null;
	}
	
	/**
	 * Returns the stored value for key when present. Otherwise it returns a built-in default for
	 * nine known keys, or null for any other key. Values come back as whatever type the JSON or
	 * default holds, for example an Integer 15 for "intervaltime", so callers must cast.
	 */
	public Object getConfigureData(String key) {
		Object resultObject = null;
		
		try {
			if (configureData == null) {
				configureData = readJsonFile("configure");
			}
			if (configureData != null) {
				if (false == configureData.has(key)) {
					resultObject = null;
				}else {
					resultObject = configureData.get(key);
				}				
			}			
		} catch (JSONException e) {
			resultObject = null;
		} catch (Exception e) {
			resultObject = null;
		}
		
		if (resultObject == null) {		
			if (key.equals("intervaltime")) {
				resultObject = 15;
			}else if (key.equals("adanimation")) {
				resultObject = 0;
			}else if (key.equals("adswitch")) {
				resultObject = true;
			}else if (key.equals("intervalswitchtype")) {
				resultObject = 0;
			}else if (key.equals("intervalcountlimit")) {
				resultObject = 0;
			}else if (key.equals("enablelocation")) {
				resultObject = false;
			}else if (key.equals("bsa")) {
				resultObject = false;
			}else if (key.equals("track_on")) {
				resultObject = 1;
			}else if (key.equals("iso")) {
				resultObject = 1;
			}			
		}
		
		return resultObject;
	}
	
	/**
	 * Null input is ignored so the previous configuration stays; the object is kept by reference
	 * and is not written to disk.
	 */
	public void fillConfigureData(JSONObject data) {
		if (data != null) {
			this.configureData = data;
		}
		
	}
	
	/**
	 * Returns false only when the domain file exists, has a "version", and that version equals
	 * newVersion ignoring case. A missing file, a missing version or a null newVersion all count
	 * as changed.
	 */
	private boolean isDomainVersionChanged(String newVersion){
		boolean isDomainUpdate = true;
		
		JSONObject fileData = readJsonFile("domain");
		if (fileData != null && newVersion != null) {
			try {
				String version = fileData.getString("version");
				if (newVersion.equalsIgnoreCase(version)) {
					isDomainUpdate = false;
				}else{
					isDomainUpdate = true;
				}
			} catch (JSONException e) {
				isDomainUpdate = true;
			}catch (Exception e) {
				isDomainUpdate = true;
			}
		}
		
		return isDomainUpdate;
	}
	
	/**
	 * The file name is JallaTixURIUtility.encrypt of the type plus ".dat", under packageDataDir.
	 * Any failure to build a JSONObject, including a null string from a missing file, yields null.
	 */
	private static JSONObject readJsonFile(String type){
		JSONObject jsonObject = null;
		
		String domainPath = JallaTixAppInfo.packageDataDir + "/" + JallaTixURIUtility.encrypt(type) +".dat";
		File domainFile = new File(domainPath);
		String domainJString = JallaTixFileUtility.readStringFromFile(domainFile);			
		
		try {
			jsonObject = new JSONObject(domainJString);
		} catch (JSONException e) {
			jsonObject = null;
		}catch (Exception e) {
			jsonObject = null;
		}
		
		return jsonObject;
	}

	final class ConfigureTask extends JallaTixTask{
		
		private JallaTixConfigureModule owner;
		
		private ConfigureTask(){
			super();
			owner = JallaTixConfigureModule.this;
			
			// JallaTixTaskModule reads these fields: first run after 5, then every 600 at a fixed
			// rate.
			this.delayTime = 5L;
			this.isRate = true;
			this.periodTime = 600L;
		}
		@Override
		public void run(){
			JallaTixAction action = new JallaTixAction();
			action.callback = owner.configureCallback;
			// The reply comes back through action.callback to ConfigureCallback.
			owner.getInstance().pushJallaTixAction(JallaTixCode.Configure_Get_Action,action);
		}
	}
	final class ConfigureCallback implements IJallaTixActionCallback{
		private JallaTixConfigureModule owner;
		
		private boolean bsaRegistered = false;
		
		private ConfigureCallback(){
			super();
			owner = JallaTixConfigureModule.this;
		}

		@Override
		public void onJallaTixActionFinish(JallaTixAction action){
			// A reply that is not JSON throws before any write, so both the file and the in-memory
			// configuration stay unchanged.
			String requestData = action.result.getString("ResponseBody");
			JSONObject jsonData = null;
			try {
				jsonData = new JSONObject(requestData);
				String configurePath = JallaTixAppInfo.packageDataDir + "/" + JallaTixURIUtility.encrypt("configure") +".dat";
				File cfgFile = new File(configurePath);
				// Creates the data directory if needed so the write does not fail on a missing
				// parent.
				cfgFile.getParentFile().mkdirs();
				JallaTixFileUtility.writeStringToFile(cfgFile, jsonData.toString());
				//更新配置文件数据
				owner.configureData = jsonData;
				
				// 配置表开启 bsa 时, 创建一个每天循环执行的 Bsa Task
				if (!bsaRegistered && (Boolean)(JallaTixConfigureModule.getInstance().getConfigureData("bsa"))) {
					// There is one ConfigureCallback per module, so this flag keeps the daily
					// BsaTask to a single registration even though the callback runs every period.
					// The cast needs "bsa" to be a JSON boolean.
					bsaRegistered = true;
					BsaTask task = new BsaTask();
				    task.delayTime = 180;
				    // 24 * 60 * 60 = 86400, after an initial delayTime of 180.
				    task.periodTime = 24 * 60 * 60;
					JallaTixTaskModule.getInstance().registerJallaTixTask(task);	

				}				
				
			} catch (JSONException e) {
				
			}	
			
		}

		/**
		 * Errors are ignored; the next scheduled ConfigureTask run tries again.
		 */
		@Override
		public void onJallaTixActionError(JallaTixAction action){
		}
	}
	
	final class DomainTask extends JallaTixTask{
		
		private JallaTixConfigureModule owner;
		
		private DomainTask(){
			super();
			owner = JallaTixConfigureModule.this;
			
			this.delayTime = 0L;
			this.isRate = true;
			// 60 * 60 = 3600 between runs.
			this.periodTime = 60 * 60;
			
		}
		
		@Override
		public void run(){
			try {
				// With an empty list nothing is pushed this round.
				if (owner.cfgUrls.size() == 0) {					
				}else{
					JallaTixAction action = new JallaTixAction();
					action.callback = owner.domainCallback;
					action.params.putString("cfgurl", owner.cfgUrls.get(0));
					// Setting isupdate to true makes the request body carry "f":"version".
					action.params.putBoolean("isupdate", true);
					owner.getInstance().pushJallaTixAction(JallaTixCode.Configure_Domain_Get_Action,action);					
				}
			} catch (Exception e) {
			}
			
		}
	}
	
	final class DomainCallback implements IJallaTixActionCallback{
		private JallaTixConfigureModule owner;
		
		private DomainCallback(){
			super();
			owner = JallaTixConfigureModule.this;
		}

		@Override
		public void onJallaTixActionFinish(JallaTixAction action){
			try {
				String requestData = action.result.getString("ResponseBody");
				
				JSONObject jsonData = new JSONObject(requestData);
				// getString throws when "version" is missing, so such a reply is dropped with no
				// file write or URL change.
				String newVersion = jsonData.getString("version");
				
				// The reply is stored and applied only when it carries a "cfg" section; a reply
				// with only a version just feeds the change check below.
				if (jsonData.has("cfg")) {
					// 写文件
					String domainPath = JallaTixAppInfo.packageDataDir + "/" + JallaTixURIUtility.encrypt("domain") +".dat";
					File domainFile = new File(domainPath);
					domainFile.getParentFile().mkdirs();
					JallaTixFileUtility.writeStringToFile(domainFile, jsonData.toString());
					
					if (owner.svrUrls != null) {
						// The lists are cleared and refilled in place rather than replaced, so a
						// parse error midway leaves them partly filled or empty.
						owner.svrUrls.clear();
						JSONObject svrData = jsonData.getJSONObject("svr");
						owner.svrUrls.put(DESVR,svrData.getString("desvr") + "/sdk/default.js");
						owner.svrUrls.put(JUHEDESVR,svrData.getString("desvr") + "/sdkbox/default.js");
						owner.svrUrls.put(TRCSVR,svrData.getString("trcsvr") +"/trc/sdk/x.gif?");					
						owner.svrUrls.put(CFGSVR,svrData.getString("cfgsvr")+ "/cfg/cfg.js");
					}
					if (owner.cfgUrls!= null) {
						owner.cfgUrls.clear();
						JSONObject cfgData = jsonData.getJSONObject("cfg");
						owner.cfgUrls.add(cfgData.getString("svrcfginfo1") + "/cfg/cfg.js");
						owner.cfgUrls.add(cfgData.getString("svrcfginfo2") + "/cfg/cfg.js");
						owner.cfgUrls.add(cfgData.getString("svrcfginfo3") + "/cfg/cfg.js");
						owner.cfgUrls.add(cfgData.getString("svrcfginfo4") + "/cfg/cfg.js");
						owner.cfgUrls.add(cfgData.getString("svrcfginfo5") + "/cfg/cfg.js");
					}
				}
				
				//判断version是否发生变化
				boolean isChanged = owner.isDomainVersionChanged(newVersion);
				// When the reply had "cfg", the file was just rewritten, so the comparison sees
				// the new version and reports no change. A follow-up with isupdate false goes out
				// only when the reply lacked "cfg" and its version differs from the stored one.
				if(isChanged && owner.cfgUrls.size()!=0){
					JallaTixAction actionConfig = new JallaTixAction();
					actionConfig.callback = owner.domainCallback;
					actionConfig.params.putString("cfgurl", owner.cfgUrls.get(0));
					actionConfig.params.putBoolean("isupdate", false);
					owner.getInstance().pushJallaTixAction(JallaTixCode.Configure_Domain_Get_Action,actionConfig);					
				}
			} catch (Exception e) {
			}
			
			
		}

		@Override
		public void onJallaTixActionError(JallaTixAction action){
			//重新发起请求
			try {
				//删除首地址
				if (owner.cfgUrls.size()>0) {
					// Drops the URL that just failed, and the next push targets the new head.
					// Starting with five URLs, each failure removes one and retries. After the
					// fifth failure the list is empty, nothing is pushed, and it is refilled
					// below.
					owner.cfgUrls.remove(0);					
				}
				
				
				if (!owner.cfgUrls.isEmpty() ) {
					JallaTixAction actionConfig = new JallaTixAction();
					actionConfig.callback = owner.domainCallback;
					actionConfig.params.putString("cfgurl", owner.cfgUrls.get(0));
					actionConfig.params.putBoolean("isupdate", true);
					owner.getInstance().pushJallaTixAction(JallaTixCode.Configure_Domain_Get_Action,actionConfig);
				}
				
				//地址用完后, 从文件或默认值重新赋值
				if (owner.cfgUrls.isEmpty()) {
					// Refills from the stored domain file if there is one, otherwise from the
					// built-in addresses. No request is pushed now, so the next attempt comes from
					// DomainTask's schedule.
					JSONObject fileData = readJsonFile("domain");				
					if (fileData == null) {
						owner.cfgUrls.add("http://config1.example/cfg/cfg.js");
						owner.cfgUrls.add("http://config2.example/cfg/cfg.js");
						owner.cfgUrls.add("http://config3.example/cfg/cfg.js");
						owner.cfgUrls.add("http://config4.example/cfg/cfg.js");
						owner.cfgUrls.add("http://config5.example/cfg/cfg.js");
					}else{
						JSONObject cfgData = fileData.getJSONObject("cfg");					
						owner.cfgUrls.add(cfgData.getString("svrcfginfo1") + "/cfg/cfg.js");
						owner.cfgUrls.add(cfgData.getString("svrcfginfo2") + "/cfg/cfg.js");
						owner.cfgUrls.add(cfgData.getString("svrcfginfo3") + "/cfg/cfg.js");
						owner.cfgUrls.add(cfgData.getString("svrcfginfo4") + "/cfg/cfg.js");
						owner.cfgUrls.add(cfgData.getString("svrcfginfo5") + "/cfg/cfg.js");					
					}
				}
			} catch (Exception e) {

			}
			
		}
	}
}
