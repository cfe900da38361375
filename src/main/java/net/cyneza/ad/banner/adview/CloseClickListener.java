/*
 * Handles taps on the close button: when a click runnable is set, it hides the overlay and queues
 * the runnable on the view's UI thread.
 */
package net.cyneza.ad.banner.adview;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

    final FrameView frameView;
    
    CloseClickListener(FrameView frameView) {
        this.frameView = frameView;
    }
    
    public void onClick(View v) {
        if(frameView.clickRunnable != null){
            frameView.closePanel.setVisibility(View.INVISIBLE);
            frameView.post(frameView.clickRunnable);
        }
    }

}
