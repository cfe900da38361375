/*
 * Keeps one process-wide manager that loads the ad-aggregation configuration and the app grade,
 * holds the parsed result and pushes it to registered AdSageLayout views. Initialization posts a
 * job to the JallaTixManager handler. That job loads the saved config file, falls back to the
 * bundled asset, then registers periodic network tasks whose replies come back through callbacks
 * that parse the same way. Parsing builds an extra object and three ration lists in temporaries
 * and commits them only when the JSON reads without error; the lists are then cut down to
 * platforms the local SDK supports. Layout notifications and tracking begin/end requests are all
 * posted to the same handler as Runnables.
 */
package com.jallatix.android.agg.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.jallatix.android.IJallaTixMessageCallback;
import com.jallatix.android.JallaTixManager;
import com.jallatix.android.JallaTixMessage;
import com.jallatix.android.JallaTixNetModule;
import com.jallatix.android.JallaTixTask;
import com.jallatix.android.JallaTixTaskModule;
import com.jallatix.android.agg.adapter.Adapter0;
import com.jallatix.android.agg.bean.AdSageAggExtra;
import com.jallatix.android.agg.bean.AdSageAggRation;
import com.jallatix.android.agg.service.AdSageAggTrackService;
import com.jallatix.android.agg.track.AdSageAggCleanCacheTask;
import com.jallatix.android.agg.track.AdSageAggConfigMessage;
import com.jallatix.android.agg.track.AdSageAggTrackModule;
import com.jallatix.android.agg.utils.AdSageAggADUtils;
import com.jallatix.android.agg.utils.AdSageAggConstants;
import com.jallatix.android.agg.utils.AdSageAggIOUtils;
import com.jallatix.android.agg.utils.AdSageAggLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpStatus;
import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdSageManager {

	/**
	 * 单例模式
	 */
	private static AdSageManager instance = null; 
	/**
	 * Application Context备份，用于存储首选项和读取离线配置
	 */
	private Context context = null;
	/**
	 * 注册在这里的所有AdSageLayout会收到配置更新和配置刷新的通知
	 */
	private List<AdSageLayout> layoutList = null;
	/**
	 * 保存上次获取的Extra配置，如果为空说明没有获取过配置
	 */
	private AdSageAggExtra extra = null;
	/**
	 * 本地SDK支持的全部广告平台列表
	 */
	private List<AdSageAggRation> localRationList = null;
	/**
	 * 保存上次获取的bannerRationList配置，如果为空说明没有获取过配置
	 */
	private List<AdSageAggRation> bannerRationList = null;
	/**
	 * 保存上次获取的fullScreenRationList配置，如果为空说明没有获取过配置
	 */
	private List<AdSageAggRation> fullScreenRationList = null;
	/**
	 * 保存上次获取的startScreenRationList配置，如果为空说明没有获取过配置
	 */
	private List<AdSageAggRation> startScreenRationList = null;
	/**
	 * 是否已被初始化
	 */
	private boolean isInited = false;
	/**
	 * 应用等级是否过低（评级为D、E时为true）
	 */
	private boolean isAppLevelLow = false;
	/**
	 * 最近一次parseConfig是否解析成功
	 */
	private boolean isLastConfigParsed = false;
	
	/**
	 * localRationList is fetched once here, so the set of supported platforms that
	 * filterRationList matches against stays fixed for the life of the singleton.
	 */
	private AdSageManager(){
		layoutList = new ArrayList<AdSageLayout>();
		localRationList = Adapter0.getLocalTotalNetwork();
	}
	
	/**
	 * Creates the instance on the first call and returns the same one afterward, so every field
	 * below is shared by all callers in the process.
	 */
	public static AdSageManager getInstance() {
		// 单例模式
		if (instance == null) {
			instance = new AdSageManager();
		}
		return instance;
	}
	
	/**
	 * Only the first call does any work; later calls return at once, even with a different
	 * context. A null context is still handed to JallaTixManager but leaves this.context unset, so
	 * the offline asset read gets null and readLocalAppLevel returns null.
	 */
	public AdSageManager initAggManager(Context context) {
		if(isInited){
			return this;
		}

		// 备份Application Context
		if(context != null){
			this.context = context.getApplicationContext();
		}
		// 初始化时固定操作
		JallaTixManager.getInstance().initJallaTixManager(context);
		// Loading runs later on the handler, not inside this call, so the getters can still return
		// null right after initAggManager returns. Inside the job, the local config is loaded
		// before the network tasks are registered.
		JallaTixManager.getInstance().handler.post(new Runnable() {
			
			@Override
			public void run() {
				AdSageAggTrackModule.getInstance();
				JallaTixTaskModule.getInstance().registerJallaTixTask(new AdSageAggCleanCacheTask());
				initLoaclConfig();
				updateNetConfig();
			}
		});
		// The flag is set after posting, not after the job runs, so a second call made while the
		// job is still pending does not post it again.
		isInited = true;
		return this;
	}
	
	/**
	 * 初始化时读取配置
	 */
	private void initLoaclConfig() {
		String jsonString = null;
		boolean isNeedWriteLocal = false;
		// 先读取本地配置文件
		jsonString = readLocalConfig();
		
		// 如果本地配置文件也没有再读取离线配置文件
		if(TextUtils.isEmpty(jsonString)){
			// Only a string taken from the bundled asset is marked for writing to the saved file,
			// and it is written only once it parses, so the asset seeds the saved file on first
			// use.
			jsonString = readOfflineFile(context);
			// 写入本地配置文件标志
			isNeedWriteLocal = true;
		}
		
		// 读取到配置时才解析，否则保留上次的配置
		if(!TextUtils.isEmpty(jsonString)){
			onConfigStringReady(jsonString,isNeedWriteLocal);
		}
		
		// The app grade is read from preferences after the config step, whether or not any config
		// string was found.
		String appLevelString = readLocalAppLevel();
		onAppLevelStringReady(appLevelString);
	}
	
	/**
	 * 读取本地配置文件
	 */
	private String readLocalConfig() {
		File configFile = new File(AdSageAggIOUtils.buildLocalConfigFilePath());
		String jsonString = AdSageAggIOUtils.readStringFromFile(configFile);
		AdSageAggLog.i("[config] 读本地配置:" + jsonString,"readLocalConfig");
		return jsonString;
	}
	
	/**
	 * 读取assets目录下的离线配置文件
	 * 该文件命名规则：adSageAgg_publishID.config
	 */
	private String readOfflineFile(Context context) {
		// The asset name is built from whatever value Publish_Id holds when the init job runs,
		// giving "adSageAgg_" + that value + ".config".
		String jsonString = AdSageAggIOUtils.readStringFromAssets(context,"adSageAgg_"+AdSageAggConstants.Publish_Id+".config");
		AdSageAggLog.i("[config] 读取离线配置:" + jsonString,"readOfflineFile");
		return jsonString;
	}
	
	/**
	 * Even when parsing fails, filtering and notification still run on the previously committed
	 * lists, so layouts are sent the old configuration again.
	 */
	private void onConfigStringReady(String configString,boolean isNeedWriteLocal) {
		parseConfig(configString);
		// 需要时在解析成功后写入本地配置文件
		if(isNeedWriteLocal && isLastConfigParsed){
			// The raw string is persisted only after it has parsed, so an invalid network body
			// does not replace the good local file.
			writeLocalConfig(configString);
		}
		// 只保留本地SDK支持的广告平台
		filterRationList();
		notifyLayoutsConfigChanged();
	}
	
	/**
	 * 将配置写入本地配置文件
	 */
	private void writeLocalConfig(String jsonString) {
		File configFile = new File(AdSageAggIOUtils.buildLocalConfigFilePath());
		AdSageAggIOUtils.overwriteStringToFile(configFile, jsonString);
		AdSageAggLog.i("[config] 写本地配置:" + jsonString,"writeLocalConfig");
	}

	private void parseConfig(String jsonString) {
		// Reset first so that a thrown JSONException leaves it false, which stops
		// onConfigStringReady from persisting the string.
		isLastConfigParsed = false;
		try {
			JSONObject json = new JSONObject(jsonString);
			
			// getJSONObject throws when "extra" is missing, which aborts the whole parse before
			// anything is committed.
			AdSageAggExtra tempExtra = parseExtraJson(json.getJSONObject("extra"));
			List<AdSageAggRation> tempBannerRationList = null;
			List<AdSageAggRation> tempFullScreenRationList = null;
			List<AdSageAggRation> tempStartScreenRationList = null;
			
			// A null extra or a countryOn of 0 selects the cn_ arrays; otherwise the default
			// locale's language decides. The global DEFAULT_COUNTRY is set to 86 or 0 to match the
			// branch taken.
			if (checkShouldLoadCNList(tempExtra)) {
				AdSageAggLog.i("[地域优化] 使用中文平台");
				
				AdSageAggConstants.DEFAULT_COUNTRY = 86;
				
				// A missing array leaves that list null here; filterRationList later turns it into
				// an empty list.
				if (json.has("cn_banner_rations")) {
					tempBannerRationList = parseRationJson(json.getJSONArray("cn_banner_rations"));
				}
				if (json.has("cn_fullscreen_rations")) {
					tempFullScreenRationList = parseRationJson(json.getJSONArray("cn_fullscreen_rations"));
				}
				if (json.has("cn_startscreen_rations")) {
					tempStartScreenRationList = parseRationJson(json.getJSONArray("cn_startscreen_rations"));
				}
				AdSageAggLog.s("mstempFullScreenRationListg", tempFullScreenRationList);
			} else {
				AdSageAggLog.i("[地域优化] 使用英文平台；");
				// 不加载中文平台列表时，修改全局的默认国家信息
				AdSageAggConstants.DEFAULT_COUNTRY = 0;
				
				if (json.has("en_banner_rations")) {
					tempBannerRationList = parseRationJson(json.getJSONArray("en_banner_rations"));
				}
				// All lists read the "en_" arrays in this branch.
				if (json.has("en_fullscreen_rations")) {
					tempFullScreenRationList = parseRationJson(json.getJSONArray("en_fullscreen_rations"));
				}
				if (json.has("en_startscreen_rations")) {
					tempStartScreenRationList = parseRationJson(json.getJSONArray("en_startscreen_rations"));
				}
			}
			// 使用临时变量tempList和tempExtra的主要目的是避免配置文件有误
			// 导致正常显示的广告因为更新失败而消失
			extra = tempExtra;
			bannerRationList = tempBannerRationList;
			fullScreenRationList = tempFullScreenRationList;
			startScreenRationList = tempStartScreenRationList;
			isLastConfigParsed = true;
			AdSageAggLog.s("fullScreenRationList", fullScreenRationList);
			AdSageAggLog.i("[config] 配置文件解析完毕","parseConfigurationString");
		} catch (JSONException e) {
			AdSageAggLog.w("[config] 配置文件JSON解析出现异常","parseConfigurationString");
		}
	}
	
	/**
	 * 解析extra中的配置信息
	 * 
	 * @param json
	 * @return
	 */
	private AdSageAggExtra parseExtraJson(JSONObject json) {
		if(json == null){
			return null;
		}
		AdSageAggExtra extra = new AdSageAggExtra();
		try {
			// These five integer keys are required: a missing or non-integer value jumps to the
			// outer catch, and the whole extra becomes null.
			extra.update_date = json.getInt("update_date");
			extra.cycleTime = json.getInt("cycle_time");
			extra.locationOn = json.getInt("location_on");
			extra.btnBannerClose = json.getInt("btnBannerClose") == 1 ? true : false;
			extra.setfsTimeUp = json.getInt("setfsTimeUp");
			// country_on, track_on and click_on are optional strings. A missing key or an empty
			// string falls back to 0, 1 and 0 respectively, and a numeric string such as "1"
			// becomes 1.
			try{
				String countryOn = json.getString("country_on");
				if(!TextUtils.isEmpty(countryOn)){
					extra.countryOn = Integer.valueOf(countryOn);
				}else{
					extra.countryOn =0;
				}
			}catch (JSONException exception) {
				extra.countryOn = 0;
			}
			try{
				String trackOn = json.getString("track_on");
				if(!TextUtils.isEmpty(trackOn)){
					extra.trackOn = Integer.valueOf(trackOn);
				}else{
					extra.trackOn =1;
				}
			}catch (JSONException exception) {
				extra.trackOn = 1;
			}
			try{
				String clickOn = json.getString("click_on");
				if(!TextUtils.isEmpty(clickOn)){
					extra.clickOn = Integer.valueOf(clickOn);
				}else{
					extra.clickOn =0;
				}
			}catch (JSONException exception) {
				extra.clickOn = 0;
			}
			// 将配置中的切换动画类型转换为SDK内部的动画类型
			int transition = json.getInt("transition");
			// Config codes map to SDK codes: 1 and 3 both give 2, 2 and 4 both give 1, 6 gives 3,
			// 7 gives 4, 0 and 5 keep their value, and any other code gives 0.
			switch (transition) {
				case 0:
					extra.transition = 0;
					break;
				case 1:
					extra.transition = 2;
					break;
				case 2:
					extra.transition = 1;
					break;
				case 3:
					extra.transition = 2;
					break;
				case 4:
					extra.transition = 1;
					break;
				case 5:
					extra.transition = 5;
					break;
				case 6:
					extra.transition = 3;
					break;
				case 7:
					extra.transition = 4;
					break;
				default:
					extra.transition = 0;
					break;
			}
			// 后台颜色
			JSONObject backgroundColor = json.getJSONObject("background_color_rgb");
			extra.bgRed =  backgroundColor.getInt("red");
			extra.bgGreen = backgroundColor.getInt("green");
			extra.bgBlue = backgroundColor.getInt("blue");
			// Alpha is multiplied by 255, so a config alpha of 1 gives 255 and 0 gives 0; red,
			// green and blue are stored as given. The text color below follows the same rule.
			extra.bgAlpha = backgroundColor.getInt("alpha") * 255;

			// 字体颜色
			JSONObject textColor = json.getJSONObject("text_color_rgb");
			extra.fgRed = textColor.getInt("red");
			extra.fgGreen = textColor.getInt("green");
			extra.fgBlue = textColor.getInt("blue");
			extra.fgAlpha = textColor.getInt("alpha") * 255;

		} catch (JSONException e) {
			AdSageAggLog.w("[config] 配置文件JSON解析发生异常","parseExtraJson");
			return null;
		}
		return extra;
	}

	/**
	 * 解析rations中的广告平台配置信息
	 * 
	 * @param json
	 * @return
	 */
	private List<AdSageAggRation> parseRationJson(JSONArray json) {
		if(json == null){
			return null;
		}
		List<AdSageAggRation> outList = new ArrayList<AdSageAggRation>();
		AdSageAggRation ration = null;
		JSONObject jsonRation = null;
		try {
			for (int i = 0; i < json.length(); i++) {
				// getJSONObject throws if an element is not an object, and that discards the whole
				// array through the catch below.
				jsonRation = json.getJSONObject(i);

				if (jsonRation != null) {
					ration = new AdSageAggRation();

					// If adPlatformID is absent, type keeps the AdSageAggRation default, and
					// clickAdType is still derived from that default.
					if (jsonRation.has("adPlatformID"))
						ration.type = jsonRation.getInt("adPlatformID");
					ration.clickAdType = AdSageAggADUtils.networkTypeToClickAdType(ration.type);
					if (jsonRation.has("adsRatio"))
						ration.weight = jsonRation.getInt("adsRatio");
					if (jsonRation.has("adPriority"))
						ration.priority = jsonRation.getInt("adPriority");
					// 适用于key和key2使用了同一个字段key进行混合传输的数据
					String keys = jsonRation.getString("key");
					if (!TextUtils.isEmpty(keys)) {
						// "abc|,|def" splits into key "abc" and key2 "def". Without the separator
						// the whole string goes to key, and only a type-2 platform may take key2
						// from a separate "key1" field.
						int seperateIndex = keys.indexOf("|,|");
						if (seperateIndex < 0) {
							ration.key = keys;
							// type为2的平台可能单独提供key1
							if (ration.type == 2 && jsonRation.has("key1")) {
								ration.key2 = jsonRation.getString("key1");
							}
						} else {
							ration.key = keys.substring(0, seperateIndex);
							ration.key2 = keys.substring(seperateIndex + "|,|".length());
						}
					}
					
					// status is required. A value of 1 or more is kept and 0 or below becomes 1,
					// so status 0 gives testMode 1 and status 3 gives 3.
					int testMode = jsonRation.getInt("status");
					if(testMode >= 1){
						ration.testMode = testMode;
					}else{
						ration.testMode = 1;
					}
					outList.add(ration);
				}
			}
		} catch (JSONException e) {
			// One bad entry discards the whole array: the method returns null, and parseConfig
			// commits that null as the list.
			AdSageAggLog.w("[config] 配置文件JSON解析发生异常","parseSageRationsJson");
			return null;
		}
		// Sorting uses AdSageAggRation's own ordering, but filterRationList later rebuilds each
		// list in localRationList order.
		Collections.sort(outList);
		return outList;
	}
	
	/**
	 * Rebuilds each list by walking localRationList and, for each local platform, taking the first
	 * config entry of the same type. The result follows localRationList order, drops unsupported
	 * types and keeps one entry per type. Example: local types [3,1] with banner config
	 * [1a,5,3,1b] give [3,1a].
	 */
	private void filterRationList(){
		AdSageAggRation ration1 = null;
		AdSageAggRation ration2 = null;
		int localListLength = 0;
		int bannerListLength = 0;
		int fullScreenListLength = 0;
		int startScreenListLength = 0;
		List<AdSageAggRation> tempBannerRationList = new ArrayList<AdSageAggRation>();
		List<AdSageAggRation> tempFullScreenRationList = new ArrayList<AdSageAggRation>();
		List<AdSageAggRation> tempStartScreenRationList = new ArrayList<AdSageAggRation>();

		if (localRationList != null) {
			localListLength = localRationList.size();
		}
		if (bannerRationList != null) {
			bannerListLength = bannerRationList.size();
		}
		if (fullScreenRationList != null) {
			fullScreenListLength = fullScreenRationList.size();
		}
		if (startScreenRationList != null) {
			startScreenListLength = startScreenRationList.size();
		}
		for (int i = 0; i < localListLength; i++) {
			ration1 = localRationList.get(i);

			for (int j = 0; j < bannerListLength; j++) {
				ration2 = bannerRationList.get(j);
				if (ration1.type == ration2.type) {
					tempBannerRationList.add(ration2);
					break;
				}
			}

			for (int j = 0; j < fullScreenListLength; j++) {
				ration2 = fullScreenRationList.get(j);
				if (ration1.type == ration2.type) {
					tempFullScreenRationList.add(ration2);
					break;
				}
			}
			
			for (int j = 0; j < startScreenListLength; j++) {
				ration2 = startScreenRationList.get(j);
				if (ration1.type == ration2.type) {
					tempStartScreenRationList.add(ration2);
					break;
				}
			}

		}

		// Assigned unconditionally, so after the first call none of the three lists is null,
		// though any of them may be empty.
		bannerRationList = tempBannerRationList;
		fullScreenRationList = tempFullScreenRationList;
		startScreenRationList = tempStartScreenRationList;
	
	}
	
	/**
	 * 根据countryOn开关和系统语言判断是否加载中文平台列表
	 * 
	 * @param tempExtra
	 * @return
	 */
	private boolean checkShouldLoadCNList(AdSageAggExtra tempExtra) {
		// Returns true when extra is null or countryOn is 0. With a nonzero countryOn, only a
		// default locale language equal to Chinese returns true; an English locale, for example,
		// gives false.
		if (tempExtra != null && tempExtra.countryOn != 0) {
			/* 增加本地信息设置 */
			String languageString = Locale.getDefault().getLanguage();
			AdSageAggLog.i("[地域优化] 用户设置语言为：" + languageString, "checkShouldLoadCNList");
			if (Locale.CHINESE.getLanguage().equals(languageString)){ // 中文
				return true;
			}
		} else {
			return true;
		}
		return false;
	}
	
	/**
	 * 读取本地应用等级值
	 */
	private String readLocalAppLevel() {
		// Null when init ran without a context; onAppLevelStringReady then treats the grade as not
		// low.
		if(context == null){
			return null;
		}
		SharedPreferences sp = context.getSharedPreferences("ADSAGE_KEY_ADSAGE_PREFERENCES",Context.MODE_PRIVATE);
		// Falls back to "X" when nothing was saved; that is neither D nor E, so the app is not
		// treated as low grade.
		String appLevel = sp.getString("ADSAGE_KEY_APP_LEVEL_PREFERENCES", "X");
		AdSageAggLog.i("[app_level] 读取本地:" + appLevel,"readLocalAppLevel");
		return appLevel;
	}
	
	private void onAppLevelStringReady(String appLevelString) {
		// The comparison ignores case, so "d" and "E" both count as low; null or any other grade
		// gives false.
		isAppLevelLow = "D".equalsIgnoreCase(appLevelString) || "E".equalsIgnoreCase(appLevelString);
		notifyLayoutsAppLevelChanged();
	}
	
	/**
	 * 注册配置和应用等级的网络更新任务，
	 * http返回码为200或302时更新本地数据
	 */
	private void updateNetConfig() {
		// Called only from the init job, so each task is registered once. The network requests
		// themselves are sent from the tasks' run methods.
		JallaTixTaskModule.getInstance().registerJallaTixTask(new AdSageAggConfigTask());
		JallaTixTaskModule.getInstance().registerJallaTixTask(new AdSageAggAppLevelTask());
	}
	
	/**
	 * 用于向网络模块提交config更新请求，完成后更新SDK
	 */
	private class AdSageAggConfigTask extends JallaTixTask{
		public AdSageAggConfigTask(){
			this.isRate = true;
			// Both tasks use the same periodTime of 1500. Its unit and how repetition is scheduled
			// depend on JallaTixTask.
			this.periodTime = 1500;
		}
		
		@Override
		public void run() {
			// 需要组织一下Message
			AdSageAggConfigMessage msg = new AdSageAggConfigMessage();
			// This task and the app-grade task differ only in the AdSage_Key_Config_Type value
			// they send and the callback they attach.
			msg.params.putString("AdSage_Key_Config_Type", "ag");
			msg.callback = new AaSageAggConfigCallback();
			JallaTixNetModule.getInstance().pushJallaTixMessage(msg);
		}

	}
	
	/**
	 * 用于向网络模块提交应用等级更新请求，完成后更新SDK
	 */
	private class AdSageAggAppLevelTask extends JallaTixTask{
		public AdSageAggAppLevelTask(){
			this.isRate = true;
			this.periodTime = 1500;
		}
		
		@Override
		public void run() {
			AdSageAggConfigMessage msg = new AdSageAggConfigMessage();
			msg.params.putString("AdSage_Key_Config_Type", "mobi_l");
			msg.callback = new AaSageAggAppLevelCallback();
			JallaTixNetModule.getInstance().pushJallaTixMessage(msg);
		}

	}
	
	/**
	 * 拉取网络配置的结果将返回至此方法中
	 */
	private class AaSageAggConfigCallback implements IJallaTixMessageCallback{

		@Override
		public void onJallaTixMessageFinish(JallaTixMessage msg) {
			// Both 200 and 302 count as success. The body is decoded as UTF-8 and, if non-empty,
			// handled like the offline asset: it is written to the saved file only after it
			// parses.
			int statusCode = msg.result.getInt("StatusCode");
			AdSageAggLog.i("[config] 更新配置:" + "statusCode = " + statusCode);
			if(statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_MOVED_TEMPORARILY) {
				byte[] bodyBytes = msg.result.getByteArray("ResponseBody");
				String bodyString = EncodingUtils.getString(bodyBytes, "UTF-8");
				AdSageAggLog.i("[config] 更新配置:" + "bodyString = " + bodyString);
				if (!TextUtils.isEmpty(bodyString)) {
					onConfigStringReady(bodyString,true);
				}
			}
		}

	}
	
	private class AaSageAggAppLevelCallback implements IJallaTixMessageCallback{

		@Override
		public void onJallaTixMessageFinish(JallaTixMessage msg) {
			int statusCode = msg.result.getInt("StatusCode");
			AdSageAggLog.i("[app_level] 更新AppLevel:" + "statusCode = " + statusCode);
			if(statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_MOVED_TEMPORARILY) {
				byte[] bodyBytes = msg.result.getByteArray("ResponseBody");
				String bodyString = EncodingUtils.getString(bodyBytes, "UTF-8");
				AdSageAggLog.i("[app_level] 更新配置AppLeve:" + "bodyString = " + bodyString);
				if (!TextUtils.isEmpty(bodyString)) {
					// parseAppLevel returns null for invalid JSON or a missing AppGrade, and then
					// neither preferences nor state change. A valid grade is saved before layouts
					// are notified.
					String appLevelString = parseAppLevel(bodyString);
					if(!TextUtils.isEmpty(appLevelString)){
						writeAppLevelToLocal(appLevelString);
						onAppLevelStringReady(appLevelString);
					}
				}
			}
		}
	}
	
	private String parseAppLevel(String jsonString){
		String appLeve = null;

		try {
			// Any JSONException from parsing or from the missing key leaves appLeve null.
			JSONObject json = new JSONObject(jsonString);
			appLeve = json.getString("AppGrade");
		} catch (JSONException e) {
		}
		
		return appLeve;
		
	}
	
	private boolean writeAppLevelToLocal(String appLevel) {
		// Uses the same preference file and key as readLocalAppLevel. commit writes synchronously
		// and returns whether it succeeded, a result the callback does not use.
		SharedPreferences.Editor editor = context.getSharedPreferences("ADSAGE_KEY_ADSAGE_PREFERENCES",Context.MODE_PRIVATE).edit();
		editor.putString("ADSAGE_KEY_APP_LEVEL_PREFERENCES", appLevel);
		return editor.commit();
	}
	
	/**
	 * 注册一个Layout，使其收到配置更新和应用等级变化的通知
	 * 
	 * @param layout
	 */
	void registerLayout(AdSageLayout layout){
		// contains compares with equals, so a layout registered twice is kept once and is notified
		// only on its first registration.
		if (!layoutList.contains(layout)) {
            // 将此Layout注册进列表中；
			layoutList.add(layout);
			// 对于新注册的Layout，立即通知一次当前的配置和应用等级
			onConfigChanged(layout);
			// Both notifications are posted in this order, so a new layout receives the config
			// before the grade.
			onAppLevelChanged(layout);
		}
	}
	
	private void onConfigChanged(AdSageLayout layout){
		// The current extra and list references are captured now, so the layout gets the values
		// committed at post time even if a later parse replaces the fields before the Runnable
		// runs.
		JallaTixManager.getInstance().handler.post(new OnConfigChangedTask(extra,bannerRationList,fullScreenRationList,startScreenRationList,layout));
	}
	
	private class OnConfigChangedTask implements Runnable{
		
		private AdSageAggExtra extra = null;

		private List<AdSageAggRation> bannerRationList = null;
		
		private List<AdSageAggRation> fullScreenRationList = null;
		
		private List<AdSageAggRation> startScreenRationList = null;
		
		private AdSageLayout layout = null;
		
		OnConfigChangedTask(AdSageAggExtra extra,List<AdSageAggRation> bannerRationList,List<AdSageAggRation> fullScreenRationList,List<AdSageAggRation> startScreenRationList,AdSageLayout layout){
			this.extra = extra;
			this.bannerRationList = bannerRationList;
			this.fullScreenRationList = fullScreenRationList;
			this.startScreenRationList = startScreenRationList;
			this.layout = layout;
		}

		@Override
		public void run() {
			// 当配置未初始化或网络列表为空时，不通知Layout更新
			if(extra != null && (bannerRationList != null || fullScreenRationList != null || startScreenRationList != null)){
				layout.onReceiveConfigChanged(extra,bannerRationList,fullScreenRationList,startScreenRationList);
			}
		}
		
	}
	
	/**
	 * 当App评级发生变化时通知Layout
	 * @param layout
	 */
	private void onAppLevelChanged(AdSageLayout layout){
		// The captured config is used only to decide whether to call the layout; the grade itself
		// is read from isAppLevelLow when the Runnable runs.
		JallaTixManager.getInstance().handler.post(new onAppLevelChangedTask(extra,bannerRationList,fullScreenRationList,startScreenRationList,layout));
	}
	
	private class onAppLevelChangedTask implements Runnable{
		
		private AdSageAggExtra extra = null;
		
		private List<AdSageAggRation> bannerRationList = null;
		
		private List<AdSageAggRation> fullScreenRationList = null;
		
		private List<AdSageAggRation> startScreenRationList = null;
		
		private AdSageLayout layout = null;
		
		onAppLevelChangedTask(AdSageAggExtra extra,List<AdSageAggRation> bannerRationList,List<AdSageAggRation> fullScreenRationList,List<AdSageAggRation> startScreenRationList,AdSageLayout layout){
			this.extra = extra;
			this.bannerRationList = bannerRationList;
			this.fullScreenRationList = fullScreenRationList;
			this.startScreenRationList = startScreenRationList;
			this.layout = layout;
		}
		
		@Override
		public void run() {
			// 当配置未初始化或网络列表为空时，不通知Layout更新
			if(extra != null && (bannerRationList != null || fullScreenRationList != null || startScreenRationList != null)){
				layout.onReceiveAppLevelChanged(isAppLevelLow);
			}
		}
		
	}
	
	/**
	 * 取消注册一个Layout，则Layout不会再收到配置更新的通知
	 * @param layout
	 */
	void unregisterLayout(AdSageLayout layout){
		// Runnables already posted for this layout still run after it is removed.
		if (layoutList.contains(layout)) {
			layoutList.remove(layout);
		}
	}
	
	/**
	 * Posts one OnConfigChangedTask per registered layout, each holding the same snapshot of the
	 * current config.
	 */
	private void notifyLayoutsConfigChanged(){
		Iterator<AdSageLayout> iterator = layoutList.iterator();
		AdSageLayout tempLayout = null;
		while (iterator.hasNext()) {
			tempLayout = iterator.next();
			onConfigChanged(tempLayout);
		}
	}
	
	private void notifyLayoutsAppLevelChanged(){
		Iterator<AdSageLayout> iterator = layoutList.iterator();
		AdSageLayout tempLayout = null;
		while (iterator.hasNext()) {
			tempLayout = iterator.next();
			onAppLevelChanged(tempLayout);
		}
	}
	
	/**
	 * True when no config has been parsed or track_on is nonzero; only an explicit 0 turns
	 * tracking off.
	 */
	public boolean isTrackOn(){
		if(extra == null){
			return true;
		}else{
			if(extra.trackOn != 0){
				return true;
			}else{
				return false;
			}
		}
	}
	
	/**
	 * Returns the field itself, not a copy. It is null before the first config load and is
	 * replaced, never changed in place, on each later load.
	 */
	public List<AdSageAggRation> getBannerRationList(){
		return bannerRationList;
	}
	
	public List<AdSageAggRation> getFullScreenRationList(){
		return fullScreenRationList;
	}
	
	public List<AdSageAggRation> getStartScreenRationList(){
		return startScreenRationList;
	}
	
	public AdSageAggExtra getExtra(){
		return extra;
	}
	
	public void pushSystemBeginTrack(Context context,String publisherID){
		// On a first call this posts the init job ahead of the track job on the same handler, and
		// a Handler runs posted Runnables in posting order.
		initAggManager(context);
		JallaTixManager.getInstance().handler.post(new BeginTrackTask(context,publisherID));
	}
	
	public void pushSystemEndTrack(Context context,String publisherID){
		initAggManager(context);
		JallaTixManager.getInstance().handler.post(new EndTrackTask(context,publisherID));
	}
	
	private class BeginTrackTask implements Runnable {
		
		private Context context = null;
		
		private String publisherID = null;
		
		BeginTrackTask(Context context,String publisherID){
			this.context = context;
			this.publisherID = publisherID;
		}

		@Override
		public void run(){
			AdSageAggTrackService.pushSystemBeginTrack(context,publisherID);
		}
	}
	
	private class EndTrackTask implements Runnable {
		
		private Context context = null;
		
		private String publisherID = null;
		
		EndTrackTask(Context context,String publisherID){
			this.context = context;
			this.publisherID = publisherID;
		}
		
		@Override
		public void run(){
			AdSageAggTrackService.pushSystemEndTrack(context,publisherID);
		}
		
	}
	
	/**
	 * key正确性检查
	 * @param publishId assets下的离线配置文件按固定规则命名，比如：adSageAgg_asdfeqwerfere.config
	 */
	Boolean checkKeyisRight(Context context,String publishId){
		// Lists the asset root. Each ".config" name at least 17 characters long overwrites the
		// flag, so the result reflects the last such asset listed and is true only if that asset
		// carries publishId. An IOException is printed and the method returns false.
		Boolean isCanReadOffLineConfigFile = false;
		AssetManager am = context.getAssets();         
        //获取文件名         
	    String[] fileName;
		try {
			fileName = am.list("");  
			for (String s1 : fileName) {   
                if(s1.endsWith(".config") && s1.length() >= 17){   
                    // Strips the 10-character "adSageAgg_" prefix and the 7-character ".config"
                    // suffix, so "adSageAgg_abc.config" yields "abc". Any ".config" asset name
                    // shorter than 17 characters is skipped.
                    String sPublishId = s1.substring(10,s1.length()-7);
                    if(sPublishId.equals(publishId)){
                        isCanReadOffLineConfigFile = true;
                    }else{
                        isCanReadOffLineConfigFile = false;
                    }
                }
            } 
		} catch (IOException e) {
			e.printStackTrace();
		}
        return isCanReadOffLineConfigFile;
	}
}
