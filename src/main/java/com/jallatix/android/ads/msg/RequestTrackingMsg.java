/*
 * Tracking record filled through setters and rendered by toString as a full GET URL. The URL is a
 * fixed tracker endpoint followed by a query of short keys such as md, pid and muid, each value
 * URL-encoded as UTF-8. Fields start at the shared single-space default, so unset values appear as
 * + in the query. clone gives a shallow field copy.
 */
package com.jallatix.android.ads.msg;

import java.net.URLEncoder;

public final class RequestTrackingMsg implements Cloneable {
		// sdk的版本号
		private final String sdkVersion = "1.0.9.8";
		// 发布商的id
		private String publisherID = JallaTixUtility.emptyString;
		// 机器的唯一标识
		private String machineUniqueID = JallaTixUtility.emptyString;
		// 机型
		private String modelType = JallaTixUtility.emptyString;
		// 系统的版本
		private String systemVersion = JallaTixUtility.emptyString;
		// 网络的类型
		private String networkState = JallaTixUtility.emptyString;
		// 网络的运营商类型
		private String networkService = JallaTixUtility.emptyString;
		// 应用的版本的
		private String appVersion = "1.0.9.8";
		// 事件类型
		private String eventID = JallaTixUtility.emptyString;
		// 数据对象
		private String eventObject = JallaTixUtility.emptyString;
		//  当前屏幕尺寸
		private String screenDisplay = JallaTixUtility.emptyString;
		//   系统所支持的语言
		private String systemLanguage = JallaTixUtility.emptyString;
		// 停留的时间
		private int stayTime = 0;
		// 是否联网
		private Boolean isOnline = false;
		// 开始时间
		private String startTime = JallaTixUtility.emptyString;
		// 系统的事件
		private int systemEvent = 0;
		// 当前程序的版本
		private String currVersion = "1.0.0";
		// 时间
		private String eventTimeStr = JallaTixUtility.emptyString;
		// 是否破解用户
		private Byte isBroken = (byte)0;
		// 时区
		private String timeZone = JallaTixUtility.emptyString;
		// 会话ID
		private String sessionID = JallaTixUtility.emptyString;
		//   渠道号
		private String channel = JallaTixUtility.emptyString;

		public void setPublisherID(String publisherID) {
			this.publisherID = publisherID;
		}

		public void setmachineUniqueID(String machineUniqueID) {
			this.machineUniqueID = machineUniqueID;
		}

		public void setmodelType(String modelType) {
			this.modelType = modelType;
		}

		public void setsystemVersion(String systemVersion) {
			this.systemVersion = systemVersion;
		}

		public void setNetworkState(String networkState) {
			this.networkState = networkState;
		}

		public void setNetworkService(String networkService) {
			this.networkService = networkService;
		}

		public void setAppVersion(String appVersion) {
			this.appVersion = appVersion;
		}

		public void setEventID(String eventID) {
			this.eventID = eventID;
		}

		public void setEventObject(String eventObject) {
			this.eventObject = eventObject;
		}

		public void setScreenDisplay(String screenDisplay) {
			this.screenDisplay = screenDisplay;
		}

		public void setSystemLanguage(String systemLanguage) {
			this.systemLanguage = systemLanguage;
		}

		public void setStayTime(int stayTime) {
			this.stayTime = stayTime;
		}

		public void setIsOnline(boolean isOnline) {
			this.isOnline = isOnline;
		}

		public void setStartTime(String startTime) {
			this.startTime = startTime;
		}

		public void setSystemEvent(int systemEvent) {
			this.systemEvent = systemEvent;
		}

		public void setCurrVersion(String currVersion) {
			this.currVersion = currVersion;
		}

		public void setEventTimeStr(String eventTimeStr) {
			this.eventTimeStr = eventTimeStr;
		}

		/**
		 * The byte is boxed into the Byte field and unboxed again by Byte.toString when the query
		 * is built.
		 */
		public void setIsBroken(byte isBroken) {
			this.isBroken = isBroken;
		}

		public void setTimeZone(String timeZone) {
			this.timeZone = timeZone;
		}

		public void setSessionID(String sessionID) {
			this.sessionID = sessionID;
		}

		public void setChannel(String channel) {
			this.channel = channel;
		}
	
	/**
	 * Shallow copy through Object.clone; the class implements Cloneable, so the catch that leaves
	 * o null is not reached in practice.
	 */
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			System.out.println("RequestTrackingMsg can't clone");
		}
		return o;
	}
	// 将数据封装成request请求
    public String toString(){
    	// Keys are written in a fixed order; e.g. modelType "X 1" with publisherID left at its
    	// default starts the query md=X+1&pid=+.
    	StringBuilder eb = new StringBuilder();
    	try{
			eb.append("md=");
			eb.append(URLEncoder.encode(modelType, "UTF-8"));
			eb.append("&pid=");
			eb.append(URLEncoder.encode(publisherID, "UTF-8"));
			eb.append("&muid=");
			eb.append(URLEncoder.encode(machineUniqueID, "UTF-8"));
			eb.append("&nS=");
			// Only networkState and networkService get a null fallback here, and the fallback is
			// written back into the field.
			if (networkState == null)
				networkState = JallaTixUtility.emptyString;
			eb.append(URLEncoder.encode(networkState, "UTF-8"));
			eb.append("&nSr=");
			if (networkService == null)
				networkService = JallaTixUtility.emptyString;
			eb.append(URLEncoder.encode(networkService, "UTF-8"));
			eb.append("&aV=");
			eb.append(URLEncoder.encode(appVersion, "UTF-8"));
			eb.append("&eID=");
			eb.append(URLEncoder.encode(eventID, "UTF-8"));
			eb.append("&eB=");
			eb.append(URLEncoder.encode(eventObject, "UTF-8"));
			
			// Numbers are turned into decimal text before encoding, e.g. systemEvent 3 becomes
			// sE=3.
			eb.append("&sE=");
			eb.append(URLEncoder.encode(Integer.valueOf(systemEvent).toString(), "UTF-8"));
			eb.append("&st=");
			eb.append(URLEncoder.encode(Integer.toString(stayTime), "UTF-8"));
			eb.append("&et=");
			eb.append(URLEncoder.encode(startTime, "UTF-8"));
			eb.append("&scr=");
			eb.append(URLEncoder.encode(screenDisplay, "UTF-8"));
			eb.append("&OL=");
			// The online flag is sent as 1 or 0.
			eb.append(URLEncoder.encode(Integer.toString(isOnline ? 1 : 0), "UTF-8"));

			eb.append("&sV=");
			eb.append(URLEncoder.encode(systemVersion, "UTF-8"));
			eb.append("&sL=");
			eb.append(URLEncoder.encode(systemLanguage, "UTF-8"));
			eb.append("&cv=");
			eb.append(URLEncoder.encode(currVersion, "UTF-8"));
			eb.append("&ib=");
			eb.append(URLEncoder.encode(Byte.toString(isBroken), "UTF-8"));
			eb.append("&tm=");
			eb.append(URLEncoder.encode(eventTimeStr, "UTF-8"));
		   }catch(Exception e){
			   // Any encoding error stops appending, and the URL is still returned with the
			   // parameters built so far.
			   e.toString();
			   System.out.print(e.toString());
		   }
		// The endpoint ends in ?, so the query follows directly.
		return "http://trc.tracker.example/trc/M4/x.gif?"+ eb.toString();
    }
}
