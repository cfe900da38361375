/*
 * Builds request signatures for the banner service. Each method puts a KeyProvider value first,
 * appends request fields in a fixed order and passes the whole string to HashUtil.hash. The
 * methods differ only in which KeyProvider value comes first and which fields follow it. When
 * AdCheckDisabled reports enabled, every method skips hashing and returns "123456789". Any
 * exception while building or hashing is caught and ends in a null return.
 */
package net.cyneza.ad.banner;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class SignatureUtil {
	/**
	 * Shared by the two signatures that carry dates; 'T' and 'Z' are quoted literals, so the text
	 * always ends in Z and never holds a numeric offset.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'SSS'Z'");
	private static TimeZone utcZone = TimeZone.getTimeZone("GMT+0");
	static{
		// Formatting in GMT+0 makes the literal Z true and gives the same text for the same
		// instant whatever the device time zone is.
		dateFormat.setTimeZone(utcZone);
	}

	public static String createSignature(String publisherId, String packageName, String bannerId, Date startTime,
			Date endTime, String requestUtcTime, String mobileSdkVersion) {
		if(new AdCheckDisabled().isEnabled())return "123456789";
		try {
            // A null or empty model is replaced with "unknown" so the hashed input always has a
            // model field.
            String phoneModel = Build.MODEL;
            if (phoneModel == null || phoneModel.length() == 0) {
                phoneModel = "unknown";
            }
            StringBuffer sb = new StringBuffer();
            // The field order is part of the signature: the end time follows requestUtcTime rather
            // than the start time, and any reordering gives a different hash.
            sb.append(KeyProvider.getInstance().getKeyM2())
            		.append(publisherId)
            		.append(packageName)
            		.append(bannerId)
            		.append(dateFormat.format(startTime))
            		.append(requestUtcTime)
            		.append(dateFormat.format(endTime))
            		.append(phoneModel)
            		.append(mobileSdkVersion);
            String signature = HashUtil.hash(sb.toString());
            return signature;
		} catch (Exception e) {
		}
		return null;
	}
	
	public static String createSignatureAlt(String publisherId, String packageName, String bannerId, Date startTime,
			Date endTime, String requestUtcTime, String mobileSdkVersion) {
		if(new AdCheckDisabled().isEnabled())return "123456789";
		try {
            String phoneModel = Build.MODEL;
            if (phoneModel == null || phoneModel.length() == 0) {
                phoneModel = "unknown";
            }
            StringBuffer sb = new StringBuffer();
            // Same layout as createSignature but headed by getKeyM3, so the same inputs give a
            // different hash.
            sb.append(KeyProvider.getInstance().getKeyM3())
            	.append(publisherId)
            	.append(packageName)
            	.append(bannerId)
            	.append(dateFormat.format(startTime))
            	.append(requestUtcTime)
            	.append(dateFormat.format(endTime))
            	.append(phoneModel)
            	.append(mobileSdkVersion);
            String signature = HashUtil.hash(sb.toString());
            return signature;
		} catch (Exception e) {
		}
		return null;
	}
	
	public static String createShortSignature(String publisherId, String cateId, String bannerId) {
		if(new AdCheckDisabled().isEnabled())return "123456789";
		try {
            StringBuffer sb = new StringBuffer();
            // Only three short fields follow getKeyM4; no device model or time goes into this
            // hash.
            sb.append(KeyProvider.getInstance().getKeyM4())
            	.append(publisherId)
            	.append(cateId)
            	.append(bannerId);
            String signature = HashUtil.hash(sb.toString());
            return signature;
		} catch (Exception e) {
		}
		return null;
	}
	
	public static String createSignatureWithExtra(String publisherId, String packageName, String bannerId,
			String extra) {
		if(new AdCheckDisabled().isEnabled())return "123456789";
		try {
            StringBuffer sb = new StringBuffer();
            // extra is appended as given; a null extra becomes the text "null" through
            // StringBuffer.
            sb.append(KeyProvider.getInstance().getKeyM7())
            	.append(publisherId)
            	.append(packageName)
            	.append(bannerId)
            	.append(extra);
            String signature = HashUtil.hash(sb.toString());
            return signature;
		} catch (Exception e) {
		}
		return null;
	}
	
	public static String createModelSignature(String publisherId, String packageName, String mobileSdkVersion) {
		if(new AdCheckDisabled().isEnabled())return "123456789";
		try {
			String phoneModel = Build.MODEL;
			if (phoneModel == null || phoneModel.length() == 0) {
				phoneModel = "unknown";
			}
			StringBuffer sb = new StringBuffer();
			// Here the model comes last, after the SDK version, unlike the other signatures that
			// include the model.
			sb.append(KeyProvider.getInstance().getShowBannerToken())
				.append(publisherId)
				.append(packageName)
				.append(mobileSdkVersion)
				.append(phoneModel);
			String signature = HashUtil.hash(sb.toString());
			return signature;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String createTimedSignature(String publisherId, String packageName, String apiName,
			int cateId, int adCount, int timeout) {
		if(new AdCheckDisabled().isEnabled())return "123456789";
		try {
			String phoneModel = Build.MODEL;
			if (phoneModel == null || phoneModel.length() == 0) {
				phoneModel = "unknown";
			}
			StringBuffer sb = new StringBuffer();
			// Integers are appended as decimal text with no separator: cateId 3, adCount 5 and
			// timeout 8000 add "358000" after the token.
			sb.append(KeyProvider.getInstance().getFindBannerToken())
				.append(cateId)
				.append(adCount)
				.append(timeout)
				.append(phoneModel)
				.append(publisherId)
				.append(packageName)
				.append(apiName);
			String signature = HashUtil.hash(sb.toString());
			return signature;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
