/*
 * Timing record sent to a tracking endpoint: a type code from the constants below and a span in
 * whole seconds. The span is either set directly or derived from start and end times by
 * calulateStaytime. AdRequestTask2 uses firstDe for its first request and averageDe for later
 * ones. toString renders both values as a query after a fixed endpoint.
 */
package com.jallatix.android.ads.msg;

import android.text.format.Time;

import java.net.URLEncoder;

public final class RequestTrackingTimeMsg implements Cloneable {

	public void setStartTime(Time startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(Time endTime) {
		this.endTime = endTime;
	}

	public int getTimeSpace() {
		return timeSpace;
	}

	public void setTimeSpace(int timeSpace) {
		this.timeSpace = timeSpace;
	}

	public void setTimeType(int timeType) {
		this.timeType = timeType;
	}

	// 开始时间
	private Time startTime;
	// 结束时间
	private Time endTime;
	// 记录时间段  
	private int timeSpace = 0;
	// 相关记录日志类型
	// 首次
	public static final int firstDe = 1;
	// 平均
	public static final int averageDe = 2;
	// 每次请求广告都调
	public static final int evrytimeCaputread = 3;
	// 第一次显示广告
	public static final int firstexpressingad = 4;
	// 每次点击切换到广告页面
	public static final int clickwebtoloading = 5;
	//  日志类型
	private int timeType;

	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			System.out.println("RequestTrackingTimeMsg can't clone");
		}
		return o;
	}

	/**
	 * Both times must be set first; the division truncates, so a 2500 ms gap gives 2, and
	 * toMillis(true) ignores daylight-saving fields.
	 */
	public void calulateStaytime() {
		long st = (endTime.toMillis(true) - startTime.toMillis(true)) / 1000;
		this.timeSpace = (int) st;
	}

	// 将类对象封装成http请求
	public String toString() {
		// Example: timeType 1 and timeSpace 3 give TimeType=1&TimeSpace=3; an encoding error is
		// swallowed and the partial query kept.
		StringBuilder eb = new StringBuilder();
		try {
			eb.append("TimeType=");
			eb.append(URLEncoder.encode(Integer.toString(timeType), "UTF-8"))
					.append("&");
			eb.append("TimeSpace=");
			eb.append(URLEncoder.encode(
					Integer.toString(timeSpace), "UTF-8"));
		} catch (Exception e) {
		}
		return "http://mobi.tracker.example/tracktime/Default.aspx?" + eb.toString();
	}
}
