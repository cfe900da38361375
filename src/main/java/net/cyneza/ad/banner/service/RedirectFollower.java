/*
 * Redirect handler for AdClickHandler's client that never follows redirects. It hands the Location
 * target to dispatchByScheme and returns false, so the redirect response itself reaches
 * UrlRedirectTask, which then skips opening the browser.
 */
package net.cyneza.ad.banner.service;

import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.RedirectHandler;
import org.apache.http.protocol.HttpContext;

class RedirectFollower implements RedirectHandler {

	final AdClickHandler owner;

	RedirectFollower(AdClickHandler owner) {
		this.owner = owner;
	}

	public boolean isRedirectRequested(HttpResponse response,
			HttpContext context) {
		Header header = response.getFirstHeader("location");
		if (header != null && header.getValue() != null) {
			String urlStr = header.getValue();
			BannerLog.logInfo(AdClickHandler.LOG_TAG, "redirect : "
					+ urlStr);
			// This runs inside httpClient.execute on the task's worker thread, so dispatchByScheme
			// starts its activities from that thread.
			owner.dispatchByScheme(urlStr);
		}
		// Returning false keeps the client from following, so the null from getLocationURI is
		// never used for a redirect.
		return false;
	}

	public URI getLocationURI(HttpResponse response, HttpContext context) {
		return null;
	}

}
