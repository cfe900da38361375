/*
 * Cancels the network dialog when its neutral button is pressed.
 */
package net.cyneza.ad.banner.service;

import android.content.DialogInterface;

class CancelListener implements  DialogInterface.OnClickListener{


	final NetworkChecker checker;
	
	CancelListener(NetworkChecker checker){
		this.checker=checker;
	
	}
	
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
