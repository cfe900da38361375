/*
 * Dialog button handler that posts DOWNLOAD_CANCEL to the adapter's static dialogHandler. The
 * cancel itself is then carried out by DownloadDialogHandler, which calls
 * DownloadUtils.downloadInterrupt on that handler's thread.
 */
package com.jallatix.android.ads;

import android.content.DialogInterface;
import android.os.Message;

import com.jallatix.android.ads.msg.JallaTixUtility;

class CancelListener implements DialogInterface.OnClickListener{
	
	public CancelListener() {

	}

	public void onClick(DialogInterface dialog, int which) {
		Message msg = JallaTixViewAdapter.dialogHandler.obtainMessage();
		msg.what = JallaTixViewAdapter.DOWNLOAD_CANCEL;
		JallaTixViewAdapter.dialogHandler.sendMessage(msg);
		JallaTixUtility.DebugLog("cancelDialog","click cancel button");
	}

}
