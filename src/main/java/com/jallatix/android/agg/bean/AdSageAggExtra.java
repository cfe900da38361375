package com.jallatix.android.agg.bean;

/**
 * 聚合配置中extra部分的参数：轮换周期、切换动画、各项开关和背景/字体颜色
 */
public class AdSageAggExtra {
	// 配置更新日期
	public int update_date = 0;
	// 轮换周期，单位为“秒”；0表示只展示一次
	public int cycleTime = 0;
	// 是否开启定位
	public int locationOn = 0;
	// 是否显示banner关闭按钮
	public boolean btnBannerClose = false;
	// 全屏广告倒计时关闭的秒数；0表示不倒计时
	public int setfsTimeUp = 0;
	// 地域优化开关
	public int countryOn = 0;
	// track开关
	public int trackOn = 1;
	// 点击优化开关
	public int clickOn = 0;
	// SDK内部的切换动画类型
	public int transition = 0;
	// 背景颜色
	public int bgRed = 0;
	public int bgGreen = 0;
	public int bgBlue = 0;
	public int bgAlpha = 0;
	// 字体颜色
	public int fgRed = 0;
	public int fgGreen = 0;
	public int fgBlue = 0;
	public int fgAlpha = 0;
}
