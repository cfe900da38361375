/*
 * Runs an AppDetailRequest for one package on a worker thread, then on the main thread merges the
 * resulting ad into AdStore. A status of 0 with a non-null AdData payload is logged and converted
 * through the owner's toAdDisplay. If AdStore already has an entry for that package and version,
 * its mark is set to 1; otherwise the item is added. A null result, any other status or a null
 * payload leaves the store unchanged.
 */
package net.cyneza.ad.banner.service;

import android.os.AsyncTask;

import net.cyneza.ad.banner.model.AdData;
import net.cyneza.ad.banner.request.AppDetailRequest;
import net.cyneza.ad.banner.request.StatusHolder;
import net.cyneza.ad.banner.store.AdItem;
import net.cyneza.ad.banner.store.AdStore;

class AdFetchTask extends AsyncTask<String, Integer, StatusHolder>{

		
	final AdClickHandler owner;
	
    AdFetchTask(AdClickHandler owner){
		this.owner = owner;
	}
	
	/**
	 * params[0] is the package name passed by handleMcpa; any further parameters are ignored.
	 */
	@Override
	protected StatusHolder doInBackground(String... params) {		
		/* 下载获取 mads */
		return new AppDetailRequest(owner.context,params[0]).execute2();		
	}
		
	@Override
	protected void onPostExecute(StatusHolder result) {
		super.onPostExecute(result);
		if (result != null && result.status == 0) {
			// The cast assumes a status-0 payload is AdData; any other type would throw
			// ClassCastException here.
			AdData ad = (AdData) result.payload;
			if (ad != null) {
				BannerLog.logError(AdClickHandler.LOG_TAG,
						new StringBuilder()
						.append("[MyAdEffect] onPostExecute : packageName=")
						.append(ad.packageName).append(" ;appVer=")
						.append(ad.appVersion)
						.toString());
				
				AdItem adItem = owner.toAdDisplay(ad);
				/* 判断列表里有没有这个条目 */
				if (AdStore.getInstance().contains(adItem.packageName, adItem.appVersion)) {
					// case 1: 有这个条目,则重置mark为1 (为了触发表格的刷新)
					AdStore.getInstance().setMark(adItem.packageName, adItem.appVersion, 1); // 可能这一
															// 步显得多余，但在某些时候不添加就不能触发刷新动画
				} else {
					// case 2: 没有这个条目,则添加
					AdStore.getInstance().add(adItem);
				}
			}
		
		}
	}
		
}
