/*
 * Holds an app's id, uid and score, built from a JSON object by fromJson.
 */
package net.cyneza.ad.banner.model;

import org.json.JSONObject;

public class AppInfo {

	public String id;
	public String appUid;
	
	
	/**
	 * 玩应用得分
	 */
	public String score;
	
	
	
	
	public static AppInfo fromJson(JSONObject ja){
		AppInfo ai  = null;
		
		if(ja != null){
			ai = new AppInfo();
			try{
				ai.id =	ja.optString("id");
				ai.appUid =	ja.optString("appUid");
			
				// The score comes from the runAppScore key, not score. fromJson returns null for a
				// null object, and optString turns missing keys into empty strings.
				String score = ja.optString("runAppScore");
				ai.score =	score ;
				
			}catch(Exception e){
				// 忽略掉读取失败的log
			}
		}
		
		return ai;
	}
	
}
