/*
 * A switch animation that spins the incoming and outgoing ad views one full turn about their
 * centre, each over one second; displayType and adSize are not used.
 */
package com.jallatix.android;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

class JallaTixRotationAnime extends JallaTixSwitchAnime {
    @Override
    public Animation getSwichInAnime(int displayType, JallaTixAdSize.Banner adSize) {
        // Animation.RESTART has the same value, 1, as RELATIVE_TO_SELF, so the 0.5f pivots land at
        // the view's centre.
        RotateAnimation anime = new RotateAnimation(0f, 360f,
                Animation.RESTART, 0.5f, Animation.RESTART, 0.5f);
        anime.setDuration(1000L);
        return anime;
    }

    @Override
    public Animation getSwitchOutAnime(int displayType, JallaTixAdSize.Banner adSize) {
        // Going from -360 to 0 degrees gives the same clockwise spin as the in animation.
        RotateAnimation anime = new RotateAnimation(-360f, 0f,
                Animation.RESTART, 0.5f, Animation.RESTART, 0.5f);
        anime.setDuration(1000L);
        return anime;
    }
}
