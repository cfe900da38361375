/*
 * Dispatches download events posted to JallaTixViewAdapter.dialogHandler, mapping each DOWNLOAD_*
 * code to a DownloadUtils call. The codes cover progress updates, closing the dialog, opening the
 * finished file, and interrupting on cancel, low space or a lost connection.
 */
package com.jallatix.android.ads;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;

class DownloadDialogHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case JallaTixViewAdapter.DOWNLOAD_DIALOG_UPDATE:
			// msg.obj must be an Integer progress value; a value of exactly 100 also closes the
			// dialog, so a finished download needs no separate close message.
			int x = ((Integer)msg.obj).intValue();
			DownloadUtils.setDialogProgress(x);
			if(x == 100){
				DownloadUtils.close();
			}
			break;
		case JallaTixViewAdapter.DOWNLOAD_DIALOG_CLOSE:
			DownloadUtils.close();
			break;
		case JallaTixViewAdapter.DOWNLOAD_COMPLETE:
			// msg.obj must be the downloaded File.
			DownloadUtils.openFile((File) msg.obj);
			break;
		case JallaTixViewAdapter.DOWNLOAD_CANCEL:
			DownloadUtils.downloadInterrupt();
			break;
		// 没有足够空间
		case JallaTixViewAdapter.DOWNLOAD_NOT_ENOUGH_DIRSPACE:
			DownloadUtils.downloadInterrupt();
			Toast.makeText(DownloadUtils.context, "Not enough space...",
					2).show();
			break;
		case JallaTixViewAdapter.DOWNLOAD_DISCONNECT:
			// The alert and the toast above use the static DownloadUtils.context, which must
			// already be set when these cases run.
			new AlertDialog.Builder(DownloadUtils.context).setTitle("网络断开")
					.setPositiveButton("确定", new DismissClickListener(this))

					.show();
			DownloadUtils.downloadInterrupt();
			break;
		default:
			break;
		}
	}

}
