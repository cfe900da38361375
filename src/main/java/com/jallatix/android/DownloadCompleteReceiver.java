/*
 * Reads the DownloadManager download ID from a broadcast and starts JallaTixApkService with action
 * 4 and the ID under "did", both in an "ExtraData" bundle.
 */
package com.jallatix.android;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

final class DownloadCompleteReceiver extends BroadcastReceiver {
	public final void onReceive(Context context, Intent data) {
        // A missing ID arrives as 0.
        Long downloadedId = data.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

        //Starting JallaTixApkService to handle complete event
        Intent msai = new Intent(context, JallaTixApkService.class);
        Bundle bl = new Bundle();
        bl.putInt("action", 4);
        bl.putLong("did", downloadedId);
        msai.putExtra("ExtraData", bl);
        context.startService(msai);
    }
}
