/*
 * Ad size choices: fixed width-by-height banners, an automatic option, and interstitial,
 * full-screen and splash kinds.
 */
package com.jallatix.android.agg.view;

public enum AdSageSize {
	AdSageSize_Auto,
    AdSageSize_320X50,
    AdSageSize_468X60,
    AdSageSize_480X75,
    AdSageSize_540X84,
    AdSageSize_640X100,
    AdSageSize_728X90,
    AdSageSize_300X250,
    AdSageSize_Interstitial,               // 插播广告
	AdSageSize_FullScreen,                 // 全屏广告
	AdSageSize_SplashScreen                // 开机，退出广告
}
