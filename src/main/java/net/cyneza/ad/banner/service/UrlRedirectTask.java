/*
 * Fetches an http ad URL with the owner's shared client on a worker thread and returns the
 * response's Location header. If no such header comes back, or the request fails, onPostExecute
 * opens the original URL in AdBannerActivity. A redirect has already been dispatched by
 * RedirectFollower during the request.
 */
package net.cyneza.ad.banner.service;

import android.os.AsyncTask;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

import net.cyneza.ad.banner.request.HttpUtils;

class UrlRedirectTask extends AsyncTask<String, Integer, Header> {
	
	private String url = null;
	
	final AdClickHandler owner;
	
	UrlRedirectTask(AdClickHandler owner){
		this.owner = owner;
	}

	@Override
	protected void onPostExecute(Header result) {
		super.onPostExecute(result);
		if(result == null){
			owner.openBrowser(owner.context, url);
		}
	}
	
	@Override
	protected Header doInBackground(String... params) {
		// url is kept on the task so that onPostExecute can reuse it on the main thread.
		this.url = params[0];
		Header result = null;
		try {
			owner.httpGet = new HttpGet(url);
			HttpUtils.configureClient(owner.httpClient);
			HttpResponse resp = owner.httpClient.execute(owner.httpGet);
			// Since RedirectFollower blocks following, this is the first response's own Location
			// header, if it has one.
			result = resp.getFirstHeader("location");
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return result;
	}

}
