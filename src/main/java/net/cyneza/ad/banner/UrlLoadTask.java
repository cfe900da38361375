/*
 * Background task that hands a URL from AdWebViewClient to UrlActionHandler for the owning
 * activity, keeping that work off the main thread.
 */
package net.cyneza.ad.banner;

import android.os.AsyncTask;

import net.cyneza.ad.banner.service.UrlActionHandler;

class UrlLoadTask extends AsyncTask< String, Object, Void> {
    UrlLoadTask(AdWebViewClient adWebViewClient) {
		this.owner = adWebViewClient;
	}

	final AdWebViewClient owner;

    protected Void doInBackground(String... args) {
        // resolve URL
        final String clickEffect = args[0];
        
        UrlActionHandler urlActionHandler = new UrlActionHandler(owner.activity);
        
        urlActionHandler.handleUrl(owner.activity, clickEffect);

        return null;
    }
}
