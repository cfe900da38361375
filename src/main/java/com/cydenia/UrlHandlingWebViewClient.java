/*
 * Reports each page finish or load error of a DraggableWebView to its notifyPageLoaded. It also
 * intercepts some links before the WebView follows them. Http or https links ending in 3gp, mp3,
 * mp4, mpeg or wav open in an external viewer, and apk links go to DownloadManager. Tel links open
 * the dialer and mailto links an email app.
 */
package com.cydenia;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.File;

public class UrlHandlingWebViewClient extends WebViewClient {

	@Override
	public void onPageFinished(WebView view, String url) {
		if (view instanceof DraggableWebView)
			((DraggableWebView) view).notifyPageLoaded(true);

		super.onPageFinished(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if (view instanceof DraggableWebView)
			((DraggableWebView) view).notifyPageLoaded(false);

		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean processed = false;
		Context context = view.getContext();
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();

		if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
			String temp = null;
			// The extension is everything after the last dot in the whole URL; e.g. clip.mp4
			// yields mp4, but clip.mp4?x=1 yields mp4?x=1, which matches nothing.
			int index = url.lastIndexOf(".");

			if (index > 0) {
				temp = url.substring(index + 1);

				if ("3gp".equalsIgnoreCase(temp) || "mp3".equalsIgnoreCase(temp)
						|| "mp4".equalsIgnoreCase(temp)	|| "mpeg".equalsIgnoreCase(temp)
						|| "wav".equalsIgnoreCase(temp)) {
					
					// The MIME type comes from the extension so the chosen player can match the
					// media type.
					String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
							MimeTypeMap.getFileExtensionFromUrl(url));
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					intent.setDataAndType(uri, mimeType);

					try {
						context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					
					processed = true;
				} else if ("apk".equalsIgnoreCase(temp)) {
					// The download starts only if external storage exists. The link is marked
					// handled either way so the WebView does not navigate to the apk.
					File sdcard = Environment.getExternalStorageDirectory();					 					
					if (!sdcard.exists()) {
						Toast.makeText(view.getContext(), "无法下载，请检查您的SD卡！", Toast.LENGTH_LONG).show();
					} else {
						DownloadManager.getInstance().download(url, "", "", -1);
					}
					
					processed = true;
				}
			}
		} else if ("tel".equalsIgnoreCase(scheme)) {
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}

			processed = true;
		} else if ("mailto".equalsIgnoreCase(scheme)) {
			Intent intent = new Intent(Intent.ACTION_SEND, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setType("message/rfc822");
			// The recipient is parsed from the mailto URL and passed as the email extra.
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { MailTo.parse(url).getTo() });

			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			
			processed = true;
		}

		// Returning true tells the WebView the app handled the URL, so it does not load it;
		// unhandled links use the default behavior.
		if (processed)
			return processed;

		return super.shouldOverrideUrlLoading(view, url);
	}

}
