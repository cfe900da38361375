/*
 * Decides what a tap on the banner frame does, based on the scheme at the start of the form's
 * clickEffect.
 */
package net.cyneza.ad.banner.adview;

import android.content.Intent;
import android.view.View;

import net.cyneza.ad.banner.request.InstallTracker;

class FrameClickListener implements View.OnClickListener {

    final FrameView frameView;

    FrameClickListener(FrameView frameView) {
        this.frameView = frameView;
    }

    public void onClick(View v) {
        if (frameView.bannerData != null) {
            String[] splitInfo = frameView.bannerData.clickEffect.split("://", 2);
            if (splitInfo.length >= 2) {
                if (splitInfo[0].equalsIgnoreCase("mcpa")) {
                    // Empty names and the literal "null" are rejected; only an installed package
                    // is launched, and in every other case the close overlay is toggled.
                    if (frameView.bannerData.packageName != null &&
                            frameView.bannerData.packageName.length() > 0 &&
                            frameView.bannerData.packageName.compareTo("null") != 0 &&
                            InstallTracker.isPackageInstalled(v.getContext(), frameView.bannerData.packageName)) {
                        try {
                            Intent startApp = v.getContext().getPackageManager().getLaunchIntentForPackage(frameView.bannerData.packageName);
                            // NEW_TASK is set because the view's context need not be an Activity;
                            // a null launch intent throws here and the exception is swallowed.
                            startApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            v.getContext().startActivity(startApp);
                        } catch (Exception e) {
                        }
                    }
                    else{
                        // The overlay starts GONE, which counts as not visible, so the first tap
                        // shows it.
                        if(frameView.closePanel.getVisibility() == View.VISIBLE){
                            frameView.closePanel.setVisibility(View.INVISIBLE);
                        }
                        else{
                            frameView.closePanel.setVisibility(View.VISIBLE);
                        }
                    }
                }
                else if (frameView.clickRunnable != null) {
                    frameView.post(frameView.clickRunnable);
                }
            }
        }
    }

}
