/*
 * Runs when the user confirms the APK download prompt. It checks for an active, connected network
 * and shows a toast and stops if there is none. Otherwise it opens the progress dialog and starts
 * downloading the stored URL through DownloadUtils.
 */
package com.jallatix.android.ads;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.jallatix.android.ads.msg.JallaTixUtility;

import java.io.IOException;

class DownloadConfirmListener implements DialogInterface.OnClickListener {

		private final String url;
		final JallaTixViewAdapter adapter;

		DownloadConfirmListener(JallaTixViewAdapter jallaTixAdapter,String url) {
			this.adapter = jallaTixAdapter;
			this.url = url;
		}

		public void onClick(DialogInterface dialog, int which) {
			ConnectivityManager connectivity = (ConnectivityManager) adapter.view.getContext()
	        		.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo info = connectivity.getActiveNetworkInfo();

	        // A null NetworkInfo means no active network at all; both this case and a disconnected
	        // network return before DownloadUtils is touched.
	        if (info == null || !info.isConnected()){
	        	Toast.makeText(adapter.view.getContext(),"网络已经断开！", 2).show();
	        	return;
	        }else{
	        
	    		// The dialog is set up before downloadFile so that progress messages handled by
	    		// DownloadDialogHandler have a dialog to update; exceptions from downloadFile are
	    		// swallowed, and the log line below runs either way.
	    		DownloadUtils.initDialog(adapter.view.getContext());  
	    		 try {  
	                 DownloadUtils.downloadFile(this.url);  
	            } catch (Exception e) {  
	            } 
	    		 JallaTixUtility.DebugLog("download file ",  "download file fished");
	        }
		}
}
