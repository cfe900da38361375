/*
 * Callback contract that ad views notify about banner, full-screen and splash ad loading, showing,
 * dismissing and closing, plus ad clicks.
 */
package com.jallatix.android.agg.view;

public interface AdSageListener {

    public void onReceiveAd();

    public void onFailedReceiveAd();

    public void onPresentScreen();

    public void onDismissScreen();

    public void onCloseBannerAd();

    public void onReceiveFullScreenAd();

    public void onFailedReceiveFullScreenAd();

    public void onFullScreenPresentScreen();

    public void onFullScreenDismissScreen();

    public void onCloseFullAd();

    public void onSplashLoadFailed();

    public void onSplshScreenPresentScreen();

    public void onSplshScreenDismissScreen();

    public void onSplshScreenNoReady();

    // 点击广告时回调
    public void onClickAd();


}
