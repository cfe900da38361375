/*
 * Positive-button handler for the network-lost alert raised by DownloadDialogHandler; onClick does
 * nothing itself, and the alert closes through the platform's default button behaviour.
 */
package com.jallatix.android.ads;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
		final DownloadDialogHandler owner;
		
		DismissClickListener(DownloadDialogHandler mDownloadDialogHandler){
			this.owner = mDownloadDialogHandler;
		}
	

		public void onClick(DialogInterface dialog, int which) {

		}

}
