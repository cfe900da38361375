package com.jallatix.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

final class DownloadTask implements Runnable {
    private Bundle bundle;
    private Context ctx;
    private JallaTixApkService service;

    DownloadTask(final JallaTixApkService service, final Bundle bundle,
	    final Context ctx) {
	this.service = service;
	this.bundle = bundle;
	this.ctx = ctx;
    }

    public void run() {
	URL url = null;
	try {
	    url = new URL(bundle.getString("lpg"));
	    if (JallaTixApkService.isConnect(service.getApplicationContext())) {
		String path = url.getPath();
		String strLastName = path.substring(path.lastIndexOf(".") + 1);
		File fp = new File(url.getFile());
		String strApkName = fp.getName();
		File pathToStoreApk = Environment.getExternalStorageDirectory();
		File dirs = null;
		// Falls back to a fixed folder name when DIRECTORY_DOWNLOADS is unavailable
		try {
		    dirs = new File(pathToStoreApk.getPath() + "/"
			    + Environment.DIRECTORY_DOWNLOADS + "/");
		} catch (NoSuchFieldError e) {
		    dirs = new File(pathToStoreApk.getPath() + "/Download/");
		}
		dirs.mkdirs();
		String strApkFilePath = null;
		try {
		    strApkFilePath = pathToStoreApk.getPath() + "/"
			    + Environment.DIRECTORY_DOWNLOADS + "/" + strApkName;
		} catch (NoSuchFieldError e) {
		    strApkFilePath = pathToStoreApk.getPath() + "/Download/"
			    + strApkName;
		}
		File apkobj = new File(strApkFilePath);
		JallaTixApkService.downloadingUrls.add(bundle.getString("lpg"));
		JallaTixApkService.FileDownloader.downloadFile(ctx, strApkName,
			apkobj, url);
	    } else {
		JallaTixApkService.sendErroMsg(service.handler, 11);
		if (JallaTixApkService.downloadingUrls.contains(bundle
			.getString("lpg"))) {
		    JallaTixApkService.downloadingUrls
			    .remove(bundle.getString("lpg"));
		}
	    }

	} catch (MalformedURLException e) {
	    JallaTixApkService.sendErroMsg(service.handler, 9);
	    if (JallaTixApkService.downloadingUrls.contains(bundle.getString("lpg"))) {
		JallaTixApkService.downloadingUrls.remove(bundle.getString("lpg"));
	    }
	    e.printStackTrace();
	} catch (IOException e) {
	    if (JallaTixApkService.downloadingUrls.contains(bundle.getString("lpg"))) {
		JallaTixApkService.downloadingUrls.remove(bundle.getString("lpg"));
	    }
	    JallaTixApkService.sendErroMsg(service.handler, 9);
	    e.printStackTrace();
	}
    }
}
