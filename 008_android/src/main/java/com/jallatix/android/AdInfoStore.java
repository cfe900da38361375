/*
 * Static helpers for ad content and its on-disk cache. fillAdTemplate fills placeholders inside
 * one marked parameter block of an ad's content with device, app and caller values. loadCacheList
 * and loadAdDataCacheItems read URIs out of other marked JSON blocks into lists the caller
 * supplies. buildCachePaths and getCacheFile turn a URI into an MD5-named file under a Cache (and
 * Temp) folder, in the app cache dir or on external storage depending on storage state.
 * saveCacheJson and readCacheJson store and load JSON under a key-derived name, using their own
 * storage rule.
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

final class AdInfoStore {
	
	/**
	 * Only text between the two markers is rewritten, and each replace swaps every literal
	 * occurrence. A null replacement value makes String.replace throw, which the catch absorbs, so
	 * the whole content comes back unfilled because outputs is only reassigned at the end.
	 */
	public static String fillAdTemplate(
			String adContent, String customData,String pid,String dist,
			String sdkrequesttime, String impressiontimeout, String orientation,String disableclosebtn,
			String width,String height) {
		String outputs = adContent;
		String sdkvrStartFlag = "/*SDKParamStart*/";
		String sdkvrEndFlag = "/*SDKParamEnd*/";
		int startIndex = adContent.indexOf(sdkvrStartFlag);
		int endIndex = adContent.indexOf(sdkvrEndFlag);
		// indexOf finds the first occurrence of each marker. For example, start at 10 puts the
		// block at 27 (10 + 17); an end marker before 27 rejects the content, and one at exactly
		// 27 gives an empty block.
		if (startIndex == -1 || endIndex == -1 ||
			startIndex + sdkvrStartFlag.length() > endIndex) {
			return outputs;
		}
		try {
			String sdkrparam = outputs.substring(startIndex + sdkvrStartFlag.length(), endIndex);
			sdkrparam = sdkrparam.replace("{#uidt#}", "3");
			sdkrparam = sdkrparam.replace("{#pid#}", pid);
			sdkrparam = sdkrparam.replace("{#aid#}", "");
			sdkrparam = sdkrparam.replace("{#gid#}", "");
			sdkrparam = sdkrparam.replace("{#token#}", "");
			sdkrparam = sdkrparam.replace("{#imei#}", JallaTixDeviceInfo.imei);
			sdkrparam = sdkrparam.replace("{#cpu#}", "0");
			sdkrparam = sdkrparam.replace("{#sim#}", JallaTixDeviceInfo.simSerialNum);
			sdkrparam = sdkrparam.replace("{#sdkv#}", "5.6.3");
			sdkrparam = sdkrparam.replace("{#uid#}", JallaTixDeviceInfo.deviceID);
			sdkrparam = sdkrparam.replace("{#mt#}", Build.MODEL);
			int networkState = JallaTixDeviceInfo.getNetworkState(JallaTixAppInfo.appContext);
			sdkrparam = sdkrparam.replace("{#ns#}", String.valueOf(networkState));
			sdkrparam = sdkrparam.replace("{#ijb#}", String.valueOf(JallaTixDeviceInfo.isRoot()));
			sdkrparam = sdkrparam.replace("{#pf#}", String.valueOf(2));
			sdkrparam = sdkrparam.replace("{#sv#}", Build.VERSION.RELEASE);

			sdkrparam = sdkrparam.replace("{#loc#}", LocationHelper.getInstance().getLocationString());
			// A null channel becomes an empty string, since replace rejects a null replacement.
			if(JallaTixAppInfo.deployChannel != null) {
				sdkrparam = sdkrparam.replace("{#cn#}", JallaTixAppInfo.deployChannel);
				sdkrparam = sdkrparam.replace("{#ich#}", JallaTixAppInfo.deployChannel);
			}
			else {
				sdkrparam = sdkrparam.replace("{#cn#}", "");
				sdkrparam = sdkrparam.replace("{#ich#}", "");
			}
			sdkrparam = sdkrparam.replace("{#oid#}", String.valueOf(0));
			sdkrparam = sdkrparam.replace("{#openid#}", "");
			if(JallaTixDeviceInfo.odin != null) {
				sdkrparam = sdkrparam.replace("{#odid#}", JallaTixDeviceInfo.odin);
			}
			else {
				sdkrparam = sdkrparam.replace("{#odid#}", "");
			}
			sdkrparam = sdkrparam.replace("{#mid#}", JallaTixDeviceInfo.imei);
			
			if(customData != null) {
				sdkrparam = sdkrparam.replace("{#cdata#}", customData);
			}
			else {
				sdkrparam = sdkrparam.replace("{#cdata#}", "");
			}
			
			sdkrparam = sdkrparam.replace("{#themecolor#}", "");
			sdkrparam = sdkrparam.replace("{#showfeedback#}", "");
			sdkrparam = sdkrparam.replace("{#emailaddress#}", "");
			sdkrparam = sdkrparam.replace("{#emailtitle#}","");
			sdkrparam = sdkrparam.replace("{#emailcontent#}","");
			sdkrparam = sdkrparam.replace("{#reviewurl#}", "");
			sdkrparam = sdkrparam.replace("{#blogurl#}", "");
			sdkrparam = sdkrparam.replace("{#companyurl#}","");
			sdkrparam = sdkrparam.replace("{#company#}", "");
			
			sdkrparam = sdkrparam.replace("{#dist#}", dist);
			sdkrparam = sdkrparam.replace("{#screenw#}", width);
			sdkrparam = sdkrparam.replace("{#screenh#}", height);
			sdkrparam = sdkrparam.replace("{#sdkrequesttime#}",sdkrequesttime);
			sdkrparam = sdkrparam.replace("{#impressiontimeout#}",impressiontimeout);
			sdkrparam = sdkrparam.replace("{#orientation#}",orientation);
			sdkrparam = sdkrparam.replace("{#disableclosebtn#}",disableclosebtn);

			// Both markers are kept in the output. Calling this again on its result finds the
			// block but no placeholders left to fill.
			outputs = outputs.substring(0, startIndex + sdkvrStartFlag.length()) + sdkrparam + outputs.substring(endIndex, outputs.length());
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return outputs;
	}
	
	/**
	 * Appends every string of the JSON array between the cache markers to items. It returns true
	 * when no block is found (nothing added) and false when the JSON fails to parse. Entries
	 * appended before an exception stay in items.
	 */
	public static boolean loadCacheList(String adContent, LinkedList<String> items) {
		String startFlag = "/*cache begin*/";
		String endFlag = "/*cache end*/";
		int startIndex = adContent.indexOf(startFlag);
		int endIndex = adContent.indexOf(endFlag);
		if (startIndex == -1 || endIndex == -1 || startIndex + startFlag.length() > endIndex) {
			return true;
		}
		String cachelistjson = adContent.substring(startIndex + startFlag.length(), endIndex);
		try {
			JSONArray cacheListObj = new JSONArray(cachelistjson);
			for (int i = 0; i < cacheListObj.length(); i++) {
				items.add(cacheListObj.getString(i));
			}
		} 
		catch (JSONException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * The block is a JSON array of ad objects. Each object's "cache_items" names other keys of the
	 * same object whose values are URIs to cache. Listed keys that are absent are skipped. An ad
	 * without "cache_items" makes getJSONArray throw, so the whole call returns false and keeps
	 * what was already appended.
	 */
	public static boolean loadAdDataCacheItems(String jsonInfo, 
			LinkedList<String> urisToCache) {
		String startFlag = "/*ad_datas_begin*/";
		String endFlag = "/*ad_datas_end*/";
		int startIndex = jsonInfo.indexOf(startFlag);
		int endIndex = jsonInfo.indexOf(endFlag);
		if (startIndex == -1 || endIndex == -1 || startIndex + startFlag.length() > endIndex) {
			return true;
		}
		String cachelistjson = jsonInfo.substring(startIndex + startFlag.length(), endIndex);
		try {
			JSONArray adlistObj = new JSONArray(cachelistjson);
			for (int i = 0; i < adlistObj.length(); i++) {
				JSONObject adinfo = adlistObj.getJSONObject(i);
				JSONArray cacheitems = adinfo.getJSONArray("cache_items");
				if (cacheitems != null) {
					for (int j = 0; j < cacheitems.length(); j++) {
						String itemkey = cacheitems.getString(j);
						if(adinfo.has(itemkey)) {
							// Example: with cache_items ["img","landingpage"], an img URI is
							// always added, but a landing page still holding the literal {#pid#}
							// placeholder is left out.
							if(itemkey.equals("landingpage")) {
								String str = adinfo.getString(itemkey);
								if(!str.contains("{#pid#}")) {
									urisToCache.add(adinfo.getString(itemkey));
								}
							}
							else {
								urisToCache.add(adinfo.getString(itemkey));
							}
						}
					}
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * The MD5 of the UTF-8 URI, as 32 lowercase hex characters, names the file. Both paths are
	 * appended to the builders, so callers must pass empty ones. It returns false only if MD5 is
	 * unavailable.
	 */
	public static boolean buildCachePaths(MessageDigest md, String uri,
			StringBuilder cachefile_path,StringBuilder tmp_path) {
		try {
			MessageDigest digest;
			digest = MessageDigest.getInstance("MD5");
			digest.reset();
			byte[] data = digest.digest(EncodingUtils.getBytes(uri, "UTF-8"));
			// Each byte becomes two hex digits, high nibble first. Masking before the shift drops
			// sign extension, so byte -1 (0xFF) gives 0xF0 >> 4 = 15, 'f', and then 'f' again.
			StringBuilder sb = new StringBuilder(data.length << 1);
			for (int i = 0; i < data.length; i++) {
				sb.append(Character.forDigit((data[i] & 0xf0) >> 4, 16));
				sb.append(Character.forDigit(data[i] & 0xf, 16));
			}
			String digestfilename = sb.toString();
			String externalStorageState = null;
			externalStorageState = Environment.getExternalStorageState();
			// Only these unusable states fall back to the package cache dir. Any other state,
			// including mounted and states not listed here, uses the external storage root.
			if(Environment.MEDIA_UNMOUNTED.equals(externalStorageState) || 
					Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalStorageState) || 
					Environment.MEDIA_UNMOUNTABLE.equals(externalStorageState) || 
					Environment.MEDIA_REMOVED.equals(externalStorageState) || 
					Environment.MEDIA_BAD_REMOVAL.equals(externalStorageState) || 
					Environment.MEDIA_NOFS.equals(externalStorageState) || 
					Environment.MEDIA_SHARED.equals(externalStorageState)) {
				cachefile_path.append(
						JallaTixAppInfo.packageCacheDir + "/JallaTix" + 
						"/Cache" + "/" + digestfilename);
				tmp_path.append(
						JallaTixAppInfo.packageCacheDir + "/JallaTix" + 
						"/Temp" + "/" + digestfilename);
			} else {
				File sdcardDir = Environment.getExternalStorageDirectory();
				cachefile_path.append(
						sdcardDir.getAbsolutePath() + "/JallaTix" + 
						"/Cache" + "/" + digestfilename);
				tmp_path.append(
						sdcardDir.getAbsolutePath() + "/JallaTix" + 
						"/Temp" + "/" + digestfilename);
			}
			// make sure the cache and temp directories exist
			File cacheFile = new File(cachefile_path.toString());
			// Both parent folders are created up front so later writes to either path can open the
			// file. The mkdirs result is ignored, and a folder that already exists is fine.
			cacheFile.getParentFile().mkdirs();
			File tmpFile = new File(tmp_path.toString());
			tmpFile.getParentFile().mkdirs();
			return true;
		}
		catch (NoSuchAlgorithmException e) {
		}
		return false;
	}
	
	/**
	 * Only an exact MEDIA_MOUNTED state picks external storage, and the fallback path has no
	 * "/JallaTix" segment. So this layout differs from buildCachePaths, and readCacheJson must
	 * build the same path to find the file.
	 */
	protected static void saveCacheJson(String key, JSONObject jsonObj) {
		StringBuilder cachefile_path = new StringBuilder();
		File sdcardDir = Environment.getExternalStorageDirectory();
		String externalStorageState = null;
		externalStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
			cachefile_path.append(
					sdcardDir.getAbsolutePath() + "/JallaTix" + 
					"/Cache" + "/" + JallaTixURIUtility.encrypt(key));
		} else {
			cachefile_path.append(
					JallaTixAppInfo.packageCacheDir + "/Cache" + 
					"/" + JallaTixURIUtility.encrypt(key));
		}
		File cacheFile = new File(cachefile_path.toString());
		cacheFile.getParentFile().mkdirs(); 
		JallaTixFileUtility.writeStringToFile(cacheFile, jsonObj.toString());
	}
	
	/**
	 * Synchronized on the class. It returns null when the file content does not parse as a JSON
	 * object. With isdelete, the file is removed in finally whether parsing worked or not, making
	 * it a one-shot read.
	 */
	protected static synchronized JSONObject readCacheJson(String key, boolean isdelete) {
		StringBuilder cachefile_path = new StringBuilder();
		File sdcardDir = Environment.getExternalStorageDirectory();
		String externalStorageState = null;
		externalStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
			cachefile_path.append(
					sdcardDir.getAbsolutePath() + "/JallaTix" + 
					"/Cache" + "/" + JallaTixURIUtility.encrypt(key));
		} else {
			cachefile_path.append(
					JallaTixAppInfo.packageCacheDir + "/Cache" + 
					"/" + JallaTixURIUtility.encrypt(key));
		}
		
		String jsonString = null;
		JSONObject retObj = null;
		File cacheFile = new File(cachefile_path.toString());
		jsonString = JallaTixFileUtility.readStringFromFile(cacheFile);
		// Any exception from parsing yields null instead of reaching the caller.
		try {
			retObj = new JSONObject(jsonString);
		} catch (JSONException e) {
			retObj = null;
		} catch (Exception ie) {
			retObj = null;
		} 
		finally {
			if (isdelete){
				cacheFile.delete();
			}
		}
		return retObj;
	}
	
	/**
	 * Uses the same naming and storage rule as the cache path in buildCachePaths, so for the same
	 * uri both point at one file. It returns null only if MD5 is unavailable.
	 */
	public static File getCacheFile(MessageDigest md, String uri) {
		try {
			StringBuilder cachefile_path = new StringBuilder();
			MessageDigest digest;
			digest = MessageDigest.getInstance("MD5");
			digest.reset();
			byte[] data = digest.digest(EncodingUtils.getBytes(uri, "UTF-8"));
			StringBuilder sb = new StringBuilder(data.length << 1);
			for (int i = 0; i < data.length; i++) {
				sb.append(Character.forDigit((data[i] & 0xf0) >> 4, 16));
				sb.append(Character.forDigit(data[i] & 0xf, 16));
			}
			String digestfilename = sb.toString();
			String externalStorageState = null;
			externalStorageState = Environment.getExternalStorageState();
			if(Environment.MEDIA_UNMOUNTED.equals(externalStorageState) || 
					Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalStorageState) || 
					Environment.MEDIA_UNMOUNTABLE.equals(externalStorageState) || 
					Environment.MEDIA_REMOVED.equals(externalStorageState) || 
					Environment.MEDIA_BAD_REMOVAL.equals(externalStorageState) || 
					Environment.MEDIA_NOFS.equals(externalStorageState) || 
					Environment.MEDIA_SHARED.equals(externalStorageState)) {
				cachefile_path.append(
						JallaTixAppInfo.packageCacheDir + "/JallaTix" + 
						"/Cache" + "/" + digestfilename);
			} else {
				File sdcardDir = Environment.getExternalStorageDirectory();
				cachefile_path.append(
						sdcardDir.getAbsolutePath() + "/JallaTix" + 
						"/Cache" + "/" + digestfilename);
			}
			// make sure the cache directory exists
			File cacheFile = new File(cachefile_path.toString());
			cacheFile.getParentFile().mkdirs();
			return cacheFile;
		}
		catch (NoSuchAlgorithmException e) {
		}
		return null;
	}
}
