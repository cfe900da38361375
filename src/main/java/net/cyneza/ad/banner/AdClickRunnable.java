/*
 * Click action run for a banner. When the network is available it dispatches the ad's clickEffect
 * URL and then notifies the listener; otherwise it shows the network dialog.
 */
package net.cyneza.ad.banner;

import net.cyneza.ad.banner.form.Form;
import net.cyneza.ad.banner.service.AdClickHandler;
import net.cyneza.ad.banner.service.NetworkChecker;
import net.cyneza.ad.banner.service.SdkConfig;

class AdClickRunnable implements Runnable {
	
	final AdsView adView;
	private final Form adData;
	
	AdClickRunnable(AdsView adView, Form aData) {
		this.adView = adView;
		adData = aData;
	}
	
	@Override
	public void run() {
		NetworkChecker networkChecker = new NetworkChecker(SdkConfig.getInstance().getAppContext());
		if(networkChecker.isNetworkAvailable()==true) {
			new AdClickHandler(adView.getContext()).dispatchUrl(adData.clickEffect);
			// The listener hears about the click only after dispatch, and never when the network
			// is down.
			if(adView.adViewListener!=null) {
				adView.adViewListener.onClickedAdCb(adView);
			}
		}
		else {
			new NetworkChecker(SdkConfig.getInstance().getAppContext()).showNetworkDialog();
		}
	}
	
}
