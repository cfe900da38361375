package net.cyneza.ad.banner.model;

/**
 * An app the SDK offers for install (the answer of request.AppDetailRequest).
 */
public class AdData {

	public String adId;
	public String appName;
	public String appSize;
	public String appVersion;
	public String versionName;
	public String downloadUrl;
	public String iconUrl;
	public String packageName;
	public String recordKey;
	public int installCount = 0;

	/**
	 * One notification per offered package.
	 */
	public int getNotificationId() {
		return packageName == null ? 0 : packageName.hashCode();
	}
}
