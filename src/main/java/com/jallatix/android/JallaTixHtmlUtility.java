package com.jallatix.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.MimeTypeMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * Helpers for the ad pages: MIME types of downloaded files, the ad template and the apps a page
 * asks about.
 */
final class JallaTixHtmlUtility {

	/**
	 * The MIME type for the file name's extension; the wildcard type when it has none or is unknown.
	 */
	static String getMIMEType(String name) {
		String type = null;
		int dot = name == null ? -1 : name.lastIndexOf('.');
		if (dot != -1) {
			String ext = name.substring(dot + 1).toLowerCase();
			if (ext.equals("apk")) {
				type = "application/vnd.android.package-archive";
			} else {
				type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
			}
		}
		return type == null ? "*/*" : type;
	}

	/**
	 * Fetches the template text from the server; null when the request fails or does not answer
	 * 200.
	 */
	static String getTemplate(String sourceURL) {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, JallaTixEnviroment.JallaTix_Read_TimeOut);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, JallaTixEnviroment.JallaTix_Read_TimeOut);
			HttpGet get = new HttpGet(sourceURL);
			get.setHeader("Connection", "close");
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() != 200) {
				return null;
			}
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			JallaTixLog.e(JallaTixHtmlUtility.class, "" + e.getMessage());
			return null;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * The page asks with a comma-separated list of package names; the answer lists, in the same
	 * form, those installed on the device.
	 */
	static String getApp(Context context, String appurl) {
		StringBuilder installed = new StringBuilder();
		if (appurl == null) {
			return "";
		}
		PackageManager pm = context.getPackageManager();
		for (String pack : appurl.split(",")) {
			try {
				pm.getPackageInfo(pack.trim(), 0);
				if (installed.length() > 0) {
					installed.append(',');
				}
				installed.append(pack.trim());
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return installed.toString();
	}
}
