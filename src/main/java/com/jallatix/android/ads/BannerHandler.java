/*
 * Swaps the shown banner when a message with what 3 arrives: it fades the old image out, sets the
 * new bitmap, recycles the previous one and fades back in, and updates the logo from the string in
 * msg.obj. When the adapter's times counter equals 1, it also stamps an end time on the stay-time
 * message and may send it as a tracking URL.
 */
package com.jallatix.android.ads;

import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.animation.AlphaAnimation;

import com.jallatix.android.ads.msg.JallaTixUtility;

class BannerHandler extends Handler {

	final JallaTixView view;

	BannerHandler(JallaTixView jallaTixView) {
		this.view = jallaTixView;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {

		case 3:

			// Both fades last 3000 ms, one to 0.1 alpha and one back to full; a later
			// startAnimation call on the same view replaces the earlier one.
			AlphaAnimation alphaAnim1 = new AlphaAnimation(1.0f, 0.1f);
			alphaAnim1.setDuration(3000);
			AlphaAnimation alphaAnim2 = new AlphaAnimation(0.1f, 1.0f);
			alphaAnim2.setDuration(3000);
			view.closeButton.startAnimation(alphaAnim1);
			view.bannerImage.startAnimation(alphaAnim1);
			view.bannerImage.setImageBitmap(view.currentBanner);
			// The previous bitmap is recycled only after the new one is set, so the image view is
			// not left drawing it.
			if (view.previousBanner != null) {
				view.previousBanner.recycle();
			}
			// The logo is shown and faded in only when getLogoFile reports success for the string
			// in msg.obj.
			if (view.getLogoFile((String) msg.obj)) {
				view.closeButton.setImageBitmap(view.logoImage);
				view.closeButton.startAnimation(alphaAnim2);
				JallaTixUtility.DebugLog("logoCurrImage",
						"C + " + view.logoImage.toString());
			}
			view.bannerImage.startAnimation(alphaAnim2);
			
			// Time type 4 and the computed stay time go into startTimeMsg, whose toString is used
			// as the request URL; it is sent only when the track time type is 1, and any exception
			// from sending is ignored.
			if (view.adapter.getTimes() == 1) {
				Time timeNow = new Time("Asia/Chongqing");
				timeNow.setToNow();
				view.startTimeMsg.setEndTime(timeNow);
				view.startTimeMsg.setTimeType(4);
				view.startTimeMsg.calulateStaytime();

				try {
					if (view.adapter.getTrackTimeType() == 1) {
						view.adapter.sendTrakMsg(view.startTimeMsg.toString());
					}
				} catch (Exception e) {
				}

			}

			if (view.adapter.getTimes() == 1) {
				Time timeNow = new Time("Asia/Chongqing");
				timeNow.setToNow();
				view.startTimeMsg.setEndTime(timeNow);
				view.startTimeMsg.setTimeType(4);
				view.startTimeMsg.calulateStaytime();

				try {
					if (view.adapter.getTrackTimeType() == 1) {
						view.adapter.sendTrakMsg(view.startTimeMsg.toString());
					}
				} catch (Exception e) {
				}

			}

			break;

		default:

			break;
		}
	}

}
