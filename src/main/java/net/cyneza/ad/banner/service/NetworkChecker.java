/*
 * Checks whether an active network is available and, if not, prompts with a dialog. The dialog's
 * positive button goes to NetworkSettingsListener, and its neutral button goes to CancelListener.
 */
package net.cyneza.ad.banner.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {
	
	Context context;
	private DialogInterface.OnClickListener positiveListener = new NetworkSettingsListener(this);
	private DialogInterface.OnClickListener negativeListener = new CancelListener(this);
	
	public NetworkChecker(Context context){
		this.context = context;
	}
	
	/**
	 * No active network counts as unavailable; otherwise the result is NetworkInfo.isAvailable.
	 */
	public boolean isNetworkAvailable() {
		boolean ret = true;

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		
		if (network != null) {
			ret = network.isAvailable();
		} else {
			ret = false;
		}

		return ret;
	}
	
	public void showNetworkDialog(){
		// Showing a dialog needs a context that can host windows. Failures, such as with an
		// application context, are printed and swallowed.
		try{
			if(! isNetworkAvailable()){
				AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("温馨提示").setMessage("您的网络没有开启，是否对网络进行设置？");
				builder.setPositiveButton("是",positiveListener);
				builder.setNeutralButton("否",negativeListener);
				builder.show();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
		
}
