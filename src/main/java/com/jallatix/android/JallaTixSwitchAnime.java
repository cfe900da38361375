/*
 * Supplies the in and out animations used when one ad view replaces another, given the display
 * type and banner size.
 */
package com.jallatix.android;

import android.view.animation.Animation;

abstract class JallaTixSwitchAnime {
    /**
     * 获得广告inView的动画
     * 
     * @return 动画
     */
    public abstract Animation getSwichInAnime(int displayType, JallaTixAdSize.Banner adSize);

    /**
     * 获得广告outView的动画
     * 
     * @return 动画
     */
    public abstract Animation getSwitchOutAnime(int displayType, JallaTixAdSize.Banner adSize);
}
