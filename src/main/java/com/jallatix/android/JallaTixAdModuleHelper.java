/*
 * Prepares ad template text and the files it relies on. One method fills {#...#} placeholders
 * inside an SDK parameter region with device, app and caller values. Two others copy cacheable
 * strings out of JSON held between cache and ad-data marker pairs into a caller's list. Source
 * URLs map to files named by their hex MD5, under external storage or
 * JallaTixAppInfo.packageCacheDir depending on storage state. Templates are fetched once and then
 * read from that cache file, and small JSON records are kept under a Track folder. The class holds
 * no state of its own and reads static fields of JallaTixDeviceInfo and JallaTixAppInfo.
 */
package com.jallatix.android;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class JallaTixAdModuleHelper {

	/**
	 * Each Begin/End pair bounds a region of the source text, and only the first occurrence of
	 * each marker is found, through indexOf.
	 */
	private static final String Cache_Begin = "/*cache begin*/";

	private static final String Cahce_End = "/*cache end*/";

	private static final String AD_Data_Begin = "/*ad_datas_begin*/";

	private static final String AD_Data_End = "/*ad_datas_end*/";

	/**
	 * Key in each ad object whose array lists the names of that object's fields holding values to
	 * cache.
	 */
	private static final String AD_Cache_Item = "cache_items";

	private static final String Landingpage = "landingpage";

	private static final String SDKParamStart = "/*SDKParamStart*/";

	private static final String SDKParamEnd = "/*SDKParamEnd*/";


	/**
	 * Same as the full overload, with screen width and height taken from JallaTixDeviceInfo.
	 */
	public static String replaceSDKParam(String sourceData, String cdData, String publisherID
			, String displayType, String sdkRequestTime, String impressionTimeout, String orientation, String disableCloseBtn) {
		return replaceSDKParam(sourceData, cdData, publisherID
			, displayType,sdkRequestTime,impressionTimeout, orientation, disableCloseBtn, String.valueOf(JallaTixDeviceInfo.screenWidth), String.valueOf(JallaTixDeviceInfo.screenHeight));
	}
	
	public static String replaceSDKParam(String sourceData, String cdData, String publisherID
			, String displayType, String sdkRequestTime, String impressionTimeout, String orientation, String disableCloseBtn, String screenw, String screenh) {
		int startPos = sourceData.indexOf(SDKParamStart);
		int endPos = sourceData.indexOf(SDKParamEnd);
		// If either marker is missing or the start marker ends past the end marker, the input
		// comes back unchanged; adjacent markers give an empty region and pass.
		if (startPos == -1 || endPos == -1 || startPos
				+ SDKParamStart.length() > endPos) {
			return sourceData;
		}
		// String.replace throws on a null replacement, for example a null publisherID or imei.
		// Because sourceData is only reassigned after every replace succeeds, any such exception
		// leaves the original text as the result.
		try {
			String sdkParam = sourceData.substring(
					startPos + SDKParamStart.length(), endPos);
			sdkParam = sdkParam.replace("{#uidt#}", "3");
			sdkParam = sdkParam.replace("{#pid#}", publisherID);
			sdkParam = sdkParam.replace("{#aid#}", "");
			sdkParam = sdkParam.replace("{#gid#}", "");
			sdkParam = sdkParam.replace("{#token#}", "");
			sdkParam = sdkParam.replace("{#imei#}", JallaTixDeviceInfo.imei);
			sdkParam = sdkParam.replace("{#cpu#}", "0");
			sdkParam = sdkParam.replace("{#sim#}",
					JallaTixDeviceInfo.simSerialNum);
			sdkParam = sdkParam.replace("{#sdkv#}", "5.5.5");
			sdkParam = sdkParam.replace("{#uid#}", JallaTixDeviceInfo.deviceID);
			sdkParam = sdkParam.replace("{#mt#}", android.os.Build.MODEL);
			sdkParam = sdkParam.replace("{#ns#}", String
					.valueOf(JallaTixDeviceInfo
							.getNetWorkState(JallaTixAppInfo.appContext)));
			sdkParam = sdkParam.replace("{#ijb#}", String.valueOf(1));
			sdkParam = sdkParam.replace("{#pf#}", String.valueOf(2));
			sdkParam = sdkParam.replace("{#sv#}", android.os.Build.VERSION.RELEASE);
			sdkParam = sdkParam.replace("{#loc#}", JallaTixGPSModule.getInstance()
					.getLocation());
			// Nullable values are swapped for "" here because replace would throw on null.
			if (JallaTixAppInfo.deployChannel != null) {
				sdkParam = sdkParam.replace("{#cn#}", JallaTixAppInfo.deployChannel);
				sdkParam = sdkParam.replace("{#ich#}", JallaTixAppInfo.deployChannel);
			} else {
				sdkParam = sdkParam.replace("{#cn#}", "");
				sdkParam = sdkParam.replace("{#ich#}", "");
			}
			sdkParam = sdkParam.replace("{#oid#}", String.valueOf(23));
			sdkParam = sdkParam.replace("{#openid#}",
					"");
			if(JallaTixDeviceInfo.odin != null){
				sdkParam = sdkParam.replace("{#odid#}", JallaTixDeviceInfo.odin);
			}else{
				sdkParam = sdkParam.replace("{#odid#}", "");
			}
			sdkParam = sdkParam.replace("{#mid#}", JallaTixDeviceInfo.imei);
			if(cdData != null){
				sdkParam = sdkParam.replace("{#cdata#}", cdData);
			}else{
				sdkParam = sdkParam.replace("{#cdata#}", "");
			}
			sdkParam = sdkParam.replace("{#themecolor#}", "");
			sdkParam = sdkParam.replace("{#showfeedback#}", "");
			sdkParam = sdkParam.replace("{#emailaddress#}", "");
			sdkParam = sdkParam.replace("{#emailtitle#}", "");
			sdkParam = sdkParam.replace("{#emailcontent#}", "");
			sdkParam = sdkParam.replace("{#reviewurl#}", "");
			sdkParam = sdkParam.replace("{#blogurl#}", "");
			sdkParam = sdkParam.replace("{#companyurl#}", "");
			sdkParam = sdkParam.replace("{#company#}", "");
			sdkParam = sdkParam.replace("{#dist#}", displayType);
			sdkParam = sdkParam.replace("{#screenw#}", screenw);
			sdkParam = sdkParam.replace("{#screenh#}", screenh);
			sdkParam = sdkParam.replace("{#sdkrequesttime#}", sdkRequestTime);
			sdkParam = sdkParam.replace("{#impressiontimeout#}", impressionTimeout);
			sdkParam = sdkParam.replace("{#orientation#}", orientation);
			sdkParam = sdkParam.replace("{#disableclosebtn#}", disableCloseBtn);
			// Rebuilds the text as the prefix through the end of the start marker, then the filled
			// region, then everything from the end marker onward.
			sourceData = sourceData.substring(0, startPos+ SDKParamStart.length()) + sdkParam +
			sourceData.substring(endPos, sourceData.length());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sourceData;
	}
	
	/**
	 * Appends each element of the JSON array between the cache markers to cacheList. Missing or
	 * misordered markers count as success and return true. A JSON error returns false, but
	 * elements already added stay in the list.
	 */
	public static boolean parserCacheData(String sourceData,
			LinkedList<String> cacheList) {
		int startPos = sourceData.indexOf(Cache_Begin);
		int endPos = sourceData.indexOf(Cahce_End);
		if (startPos == -1 || endPos == -1 || startPos
				+ Cache_Begin.length() > endPos) {
			return true;
		}
		String cacheData = sourceData.substring(startPos + Cache_Begin.length(),
				endPos);
		try {
			JSONArray array = new JSONArray(cacheData);
			for (int index = 0; index < array.length(); index++) {
				cacheList.add(array.getString(index));
			}
		} catch (JSONException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * For each ad object, reads its cache_items names and appends the value of every named field
	 * the object has. For example,
	 * {"cache_items":["img","landingpage"],"img":"u1","landingpage":"x?p={#pid#}"} adds only "u1".
	 * An object without cache_items makes getJSONArray throw, which stops parsing and returns
	 * false.
	 */
	public static boolean parserAdData(String sourceData,
			LinkedList<String> cacheList) {
		int startPos = sourceData.indexOf(AD_Data_Begin);
		int endPos = sourceData.indexOf(AD_Data_End);
		if (startPos == -1 || endPos == -1 || startPos
				+ AD_Data_Begin.length() > endPos) {
			return true;
		}
		String adData = sourceData.substring(startPos
				+ AD_Data_Begin.length(), endPos);
		try {
			JSONArray array = new JSONArray(adData);
			for (int index = 0; index < array.length(); index++) {
				JSONObject obj = array.getJSONObject(index);
				JSONArray cacheItems = obj.getJSONArray(AD_Cache_Item);
				if (cacheItems != null) {
					for (int cIndex = 0; cIndex < cacheItems.length(); cIndex++) {
						String nodeName = cacheItems.getString(cIndex);
						if (obj.has(nodeName)) {
							if (nodeName.equals(Landingpage)) {
								String land = obj.getString(nodeName);
								// A landing page that still holds the {#pid#} placeholder is not
								// added.
								if (!land.contains("{#pid#}")) {
									cacheList.add(obj.getString(nodeName));
								}
							} else {
								cacheList.add(obj.getString(nodeName));
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Appends a Cache path and a Temp path, both ending in the 32-character hex MD5 of sourceURL,
	 * to the caller's builders. Since it appends rather than clears, the builders should be empty.
	 * A given digest is reset and reused, and a null one is replaced by a new local instance.
	 * Returns false only when MD5 is unavailable.
	 */
	public static boolean generateCacheURLFormSourceURL(MessageDigest digest,String sourceURL, StringBuilder targetURL, StringBuilder tempURL) {
		try {
			if (digest == null)
			{
				digest = MessageDigest.getInstance("MD5");
				digest.reset();
			}
			else
			{
				digest.reset();
			}
			// file name is the hex MD5 of the source URL
			byte[] digestBytes = digest.digest(EncodingUtils.getBytes(sourceURL,"UTF-8"));
			// Each byte yields two lowercase hex digits, high nibble first; byte 0xA3 gives "a3".
			// The masks work on the int-promoted byte, so negative bytes still give values 0 to
			// 15.
			StringBuilder stringBuilder = new StringBuilder(digestBytes.length << 1);
			for (int i = 0; i < digestBytes.length; i++)
			{
				stringBuilder.append(Character.forDigit((digestBytes[i] & 0xf0) >> 4, 16));
				stringBuilder.append(Character.forDigit(digestBytes[i] & 0xf, 16));
			}
			String targetFileName = stringBuilder.toString();
			String sdstate = Environment.getExternalStorageState();
			// In these states the package cache directory is used; any other state, including
			// mounted, uses the external storage root.
			if (Environment.MEDIA_UNMOUNTED.equals(sdstate) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(sdstate) || Environment.MEDIA_UNMOUNTABLE.equals(sdstate) || Environment.MEDIA_REMOVED.equals(sdstate) || Environment.MEDIA_BAD_REMOVAL.equals(sdstate) || Environment.MEDIA_NOFS.equals(sdstate) ||Environment.MEDIA_SHARED.equals(sdstate) ) {
				targetURL.append(JallaTixAppInfo.packageCacheDir + "/" + "JallaTix" + "/"	+ "Cache" + "/" + targetFileName);
				tempURL.append(JallaTixAppInfo.packageCacheDir + "/" + "JallaTix" + "/"	+ "Temp" + "/" + targetFileName);
			}else{
				File sdCard = Environment.getExternalStorageDirectory();
				targetURL.append(sdCard.getAbsolutePath() + "/" + "JallaTix" + "/"	+ "Cache" + "/" + targetFileName);
				tempURL.append(sdCard.getAbsolutePath() + "/" + "JallaTix" + "/"	+ "Temp" + "/" + targetFileName);
			}
		
			// Creates the Cache and Temp parent directories so that later writes to either path
			// have a folder to land in.
			File tempFile = new File(targetURL.toString());
			tempFile.getParentFile().mkdirs();
			tempFile = new File(tempURL.toString());
			tempFile.getParentFile().mkdirs();
			return true;
		} catch (NoSuchAlgorithmException e) {
			return false;
		}
	}

	/**
	 * Writes the object under JallaTix/Track on external storage, with the file name passed
	 * through JallaTixURIUtility.encrypt. Unlike the cache paths, this ignores the storage state.
	 */
	protected static void saveJSON(String fileName, JSONObject jsonObj) {
		// Builds the same Track path that getJSON reads, so a record saved here under fileName is
		// found there under the same name.
		StringBuilder targetURL = new StringBuilder();
		File sdCard = Environment.getExternalStorageDirectory();
		targetURL.append(sdCard.getAbsolutePath() + "/"
				+ "JallaTix" + "/"
				+ "Track" + "/"
				+ JallaTixURIUtility.encrypt(fileName));
		File tempFile = new File(targetURL.toString());
		tempFile.getParentFile().mkdirs();
		JallaTixFileUtility.writeStringToFile(tempFile, jsonObj.toString());
	}

	
	/**
	 * Reads and parses the Track file for fileName and returns null when the content is not valid
	 * JSON or reading fails. With locked true, the file is deleted in finally whether or not
	 * parsing worked, so the record is consumed by this read. Being static synchronized, it
	 * serializes getJSON calls with each other, but not with saveJSON.
	 */
	protected synchronized static JSONObject getJSON(String fileName, boolean locked) {
		StringBuilder targetURL = new StringBuilder();
		File sdCard = Environment.getExternalStorageDirectory();
		targetURL.append(sdCard.getAbsolutePath() + "/"
				+ "JallaTix" + "/"
				+ "Track" + "/"
				+ JallaTixURIUtility.encrypt(fileName));
		File tempFile = new File(targetURL.toString());
		String configStr = JallaTixFileUtility.readStringFromFile(tempFile);
		JSONObject config = null;
			try {
				config = new JSONObject(configStr);
			} catch (JSONException e) {
				return null;
			} catch (Exception e) {
				return null;
			} finally{
				if(locked){
					tempFile.delete();
				}
			}
			return config;
	}

	/**
	 * Returns the cached template when its file exists. Otherwise it fetches the template through
	 * JallaTixHtmlUtility.getTemplate, sets {#platform#} to "2", writes it to the cache and
	 * returns it. Because the cached copy was stored after replacement, it is returned as is.
	 */
	public static String parserTemplateCacheFromSourceUrl(String sourceURL) {
		MessageDigest digest = null;
		// A null digest makes the callee create a fresh MD5 instance on every call.
		File cacheFile = generateTemplateCacheUrlFromSourceUrl(digest, sourceURL);
		if(cacheFile != null) {
			if(cacheFile.exists()) {
				return JallaTixFileUtility.readStringFromFile(cacheFile);
			}
			else {
				String temp = JallaTixHtmlUtility.getTemplate(sourceURL);
				if(temp!=null && !temp.trim().equals("")) {
					temp= temp.replace("{#platform#}", String.valueOf(2));
					JallaTixFileUtility.writeStringToFile(cacheFile, temp);
					return temp;
				} else {
					// A null or blank fetch writes nothing, removes the cache path and returns
					// null, so the next call fetches again.
					cacheFile.delete();
					return null;
				}
			}
		}
		else {
			return null;
		}
	}
	
	/**
	 * Uses the same MD5 naming and storage-state choice as generateCacheURLFormSourceURL, but
	 * yields only the Cache file. Both methods therefore map a URL to the same file while the
	 * storage state is unchanged. Returns null only when MD5 is unavailable.
	 */
	public static File generateTemplateCacheUrlFromSourceUrl(MessageDigest digest,
			String sourceURL) {
		try {
			StringBuilder targetURL = new StringBuilder();
			if (digest == null) {
				digest = MessageDigest.getInstance("MD5");
				digest.reset();
			} else {
				digest.reset();
			}
			// file name is the hex MD5 of the source URL
			byte[] digestBytes = digest.digest(EncodingUtils.getBytes(sourceURL, "UTF-8"));
			StringBuilder stringBuilder = new StringBuilder(
					digestBytes.length << 1);
			for (int i = 0; i < digestBytes.length; i++) {
				stringBuilder.append(Character.forDigit(
						(digestBytes[i] & 0xf0) >> 4, 16));
				stringBuilder.append(Character
						.forDigit(digestBytes[i] & 0xf, 16));
			}
			String targetFileName = stringBuilder.toString();
			String sdstate = Environment.getExternalStorageState();
			if (Environment.MEDIA_UNMOUNTED.equals(sdstate)
					|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(sdstate)
					|| Environment.MEDIA_UNMOUNTABLE.equals(sdstate)
					|| Environment.MEDIA_REMOVED.equals(sdstate)
					|| Environment.MEDIA_BAD_REMOVAL.equals(sdstate)
					|| Environment.MEDIA_NOFS.equals(sdstate)
					|| Environment.MEDIA_SHARED.equals(sdstate)) {
				targetURL.append(JallaTixAppInfo.packageCacheDir
						+ "/"
						+ "JallaTix"
						+ "/"
						+ "Cache"
						+ "/"
						+ targetFileName);
			} else {
				File sdCard = Environment.getExternalStorageDirectory();
				targetURL.append(sdCard.getAbsolutePath()
						+ "/"
						+ "JallaTix"
						+ "/"
						+ "Cache"
						+ "/"
						+ targetFileName);
			}
			File tempFile = new File(targetURL.toString());
			// Makes the Cache directory so the caller can write the returned file directly.
			tempFile.getParentFile().mkdirs();
			return tempFile;
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

}
