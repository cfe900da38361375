/*
 * Static helpers for loading ad pages. They fill placeholder tokens inside a marked parameter
 * block of an HTML page, and pull JSON lists of resource URLs out of marked blocks. They also map
 * URLs to MD5-named cache and temp files on external storage or the package cache, read stored
 * tracking JSON, pick an animation factory by code, and give a SHA-1 hex of the Android ID. Each
 * marker parser uses the first start and first end marker, and leaves the input alone when either
 * is missing or they are out of order. The instance side only forwards the load-finished signal to
 * its container's ad view.
 */
package com.jallatix.android;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JallaTixAdHelper {
	/**
	 * Container whose ad view is told when loading finishes; set once by the private constructor.
	 */
	final AdContainer host;
	
	private JallaTixAdHelper(AdContainer owner) {
		this.host = owner;
	}

	public void notifyAdLoaded() {
		this.host.adView.onLoadAdFinish();
	}

	public static String injectSdkParams(String html, String contentData) {
		String startMarker = "/*SDKParamStart*/";
		String endMarker = "/*SDKParamEnd*/";
		
		int startIndex = html.indexOf(startMarker);
		if (startIndex == -1)
			return html;
		
		int endIndex = html.indexOf(endMarker);
		if (endIndex == -1)
			return html;
		
		// An end marker that begins before the start marker ends would make substring throw, so
		// the page is returned as is.
		if (startIndex + startMarker.length() > endIndex) {
			return html;
		}
		
		// If any step throws, for instance String.replace given a null replacement value, the
		// reassignment of html below is skipped and the page comes back unchanged.
		try {
			String parameterString = html.substring(startIndex + startMarker.length(), endIndex);
			parameterString = parameterString.replace("{#uidt#}", "3");
			String pid = JallaTixAppInfo.publisherID;
			parameterString = parameterString.replace("{#pid#}", pid);
			String aid = "";
			parameterString = parameterString.replace("{#aid#}", aid);
			String gid = "";
			parameterString = parameterString.replace("{#gid#}", gid);
			String token = "";
			parameterString = parameterString.replace("{#token#}", token);
			String imei = JallaTixDeviceInfo.imei;
			parameterString = parameterString.replace("{#imei#}", imei);
			String cpu = JallaTixDeviceInfo.getCPUSerial();
			parameterString = parameterString.replace("{#cpu#}", cpu);
			String sim = JallaTixDeviceInfo.simSerialNum;
			parameterString = parameterString.replace("{#sim#}", sim);
			String sdkv = "5.1.4";
			parameterString = parameterString.replace("{#sdkv#}", sdkv);
			String uid = JallaTixDeviceInfo.deviceID;
			parameterString = parameterString.replace("{#uid#}", uid);
			String mt = Build.MODEL;
			parameterString = parameterString.replace("{#mt#}", mt);
			String ns = String.valueOf(JallaTixDeviceInfo.getNetWorkState(JallaTixAppInfo.appContext));
			parameterString = parameterString.replace("{#ns#}", ns);
			String ijb = String.valueOf(1);
			parameterString = parameterString.replace("{#ijb#}", ijb);
			String pf = String.valueOf(2);
			parameterString = parameterString.replace("{#pf#}", pf);
			String sv = Build.VERSION.RELEASE;
			parameterString = parameterString.replace("{#sv#}", sv);
			String loc = LocationHolder.getInstance().getLocation();
			parameterString = parameterString.replace("{#loc#}", loc);
			
			// When there is no channel, both {#cn#} and {#ich#} are filled with empty strings so
			// no raw token stays in the block.
			if (JallaTixAppInfo.deployChannel != null) {
				String cn = JallaTixAppInfo.deployChannel;
				parameterString = parameterString.replace("{#cn#}", cn);
				String ich = JallaTixAppInfo.deployChannel;
				parameterString = parameterString.replace("{#ich#}", ich);
			} else {
				String cn = "";
				parameterString = parameterString.replace("{#cn#}", cn);
				String ich = "";
				parameterString = parameterString.replace("{#ich#}", ich);
			}
			
			String oid = String.valueOf(0);
			parameterString = parameterString.replace("{#oid#}", oid);
			String openid = "";
			parameterString = parameterString.replace("{#openid#}", openid);
			
			if (JallaTixDeviceInfo.odin != null) {
				String odid = JallaTixDeviceInfo.odin;
				parameterString = parameterString.replace("{#odid#}", odid);
			} else {
				String odid = "";
				parameterString = parameterString.replace("{#odid#}", odid);
			}
			// {#mid#} gets the same IMEI value as {#imei#}.
			String mid = JallaTixDeviceInfo.imei;
			parameterString = parameterString.replace("{#mid#}", mid);
			
			if (contentData != null) {
				String cdata = contentData;
				parameterString = parameterString.replace("{#cdata#}", cdata);
			} else {
				String cdata = "";
				parameterString = parameterString.replace("{#cdata#}", cdata);
			}
			
			String themecolor = "";
			parameterString = parameterString.replace("{#themecolor#}", themecolor);
			String showfeedback = "";
			parameterString = parameterString.replace("{#showfeedback#}", showfeedback);
			String emailaddress = "";
			parameterString = parameterString.replace("{#emailaddress#}", emailaddress);
			String emailtitle = "";
			parameterString = parameterString.replace("{#emailtitle#}", emailtitle);
			String emailcontent = "";
			parameterString = parameterString.replace("{#emailcontent#}", emailcontent);
			String reviewurl = "";
			parameterString = parameterString.replace("{#reviewurl#}", reviewurl);
			String blogurl = "";
			parameterString = parameterString.replace("{#blogurl#}", blogurl);
			String companyurl = "";
			parameterString = parameterString.replace("{#companyurl#}", companyurl);
			String company = "";
			parameterString = parameterString.replace("{#company#}", company);
			// Rebuilds the page from three parts: the prefix up to and including the start marker,
			// the edited block, and the rest from the end marker on.
			html = html.substring(0, startIndex + startMarker.length()) + parameterString + html.substring(endIndex, html.length());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return html;
	}
	
	public static boolean loadCacheList(String html, LinkedList<String> urls) {
		boolean additionalPages = true;
		String startMarker = "/*cache begin*/";
		String endMarker = "/*cache end*/";
		int startIndex = html.indexOf(startMarker);
		if (startIndex == -1)
			return true;
		
		int endIndex = html.indexOf(endMarker);
		if (endIndex == -1)
			return true;
		
		if (startIndex + startMarker.length() > endIndex)
			return true;
		
		String temp = html.substring(startIndex + startMarker.length(), endIndex);
		try {
			JSONArray tmpCacheList = new JSONArray(temp);
			for (int i = 0; i < tmpCacheList.length(); i++)
				urls.add(tmpCacheList.getString(i));
			additionalPages = true;
		} catch (JSONException e) {
			return false;
		}
		return additionalPages;
	}
	
	public static boolean loadAdDataUrls(String html, LinkedList<String> dataUrls) {
		String startMarker = "/*ad_datas_begin*/";
		String endMarker = "/*ad_datas_end*/";
		
		int startIndex = html.indexOf(startMarker);
		if (startIndex == -1)
			return true;
		
		int endIndex = html.indexOf(endMarker);
		if (endIndex == -1)
			return true;
		
		if (startIndex + startMarker.length() > endIndex)
			return true;
		
		String temp = html.substring(startIndex + startMarker.length(), endIndex);
		
		try {
			JSONArray tmpCacheList = new JSONArray(temp);
			for (int i = 0; i < tmpCacheList.length(); i++) {
				JSONObject cacheObject = tmpCacheList.getJSONObject(i);
				// An object without cache_items throws here, which ends the whole parse with
				// false.
				JSONArray cacheTargets = cacheObject.getJSONArray("cache_items");
				if (cacheTargets != null) {
					for (int j = 0; j < cacheTargets.length(); j++) {
						String target = cacheTargets.getString(j);
						if (cacheObject.has(target)) {
							if (target.equals("landingpage")) {
								String url = cacheObject.getString(target);
								boolean match = url.contains("{#pid#}");
								if (!match) {
									dataUrls.add(cacheObject.getString(target));
								}
							} else {
								dataUrls.add(cacheObject.getString(target));
							}
						}
					}
				} 
			}
		} catch (JSONException jsonException) {
			jsonException.printStackTrace();
			return false;
		} catch (Exception innerException) {
			innerException.printStackTrace();
			return false;
		}
			
		return true;
	}
	
	/**
	 * Names the file by the lowercase hex MD5 of the URL's UTF-8 bytes. It appends a Cache path
	 * and a matching Temp path to the two builders and creates both parent folders. The digest
	 * argument is replaced by a fresh MD5 instance. Returns false only when MD5 is unavailable,
	 * and the builders are then untouched.
	 */
	public static boolean buildCachePaths(MessageDigest digest, String url, StringBuilder targetUrl, StringBuilder outTempPath) {
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.reset();
			byte[] urlArray = digest.digest(EncodingUtils.getBytes(url, "UTF-8"));
			// Two hex characters per byte, so the 16-byte MD5 gives a 32-character name. Masking
			// before the shift keeps sign bits out: byte -1 gives (0xf0 >> 4) = 15 and 15, so
			// "ff".
			StringBuilder urlSb = new StringBuilder(urlArray.length << 1);
			for (int i = 0; i < urlArray.length; i++) {
				urlSb.append(Character.forDigit((urlArray[i] & 0xf0) >> 4, 16));
				urlSb.append(Character.forDigit(urlArray[i] & 0xf, 16));
			}
			
			String fileName = urlSb.toString();
			String storageState = Environment.getExternalStorageState();
			// External storage is chosen unless its state is one of these unavailable or read-only
			// states. Any other state, plain mounted included, selects it; otherwise the package
			// cache directory is used.
			if (!Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)
					&& !Environment.MEDIA_NOFS.equals(storageState)
					&& !Environment.MEDIA_REMOVED.equals(storageState)
					&& !Environment.MEDIA_BAD_REMOVAL.equals(storageState)
					&& !Environment.MEDIA_SHARED.equals(storageState)
					&& !Environment.MEDIA_UNMOUNTABLE.equals(storageState)
					&& !Environment.MEDIA_UNMOUNTED.equals(storageState)) {
				File extStorage = Environment.getExternalStorageDirectory();
				targetUrl.append(extStorage.getAbsolutePath() + "/JallaTix" + "/Cache" + "/" + fileName);
				outTempPath.append(extStorage.getAbsolutePath() + "/JallaTix" + "/Temp" + "/" + fileName);
			} else {
				targetUrl.append(JallaTixAppInfo.packageCacheDir + "/JallaTix" + "/Cache" + "/" + fileName);
				outTempPath.append(JallaTixAppInfo.packageCacheDir + "/JallaTix" + "/Temp" + "/" + fileName);
			}
			
			File targetFile = new File(targetUrl.toString());
			targetFile.getParentFile().mkdirs(); 
			File tempFile = new File(outTempPath.toString());
			tempFile.getParentFile().mkdirs(); 
			return true;
		} catch (NoSuchAlgorithmException e) {
			return false;
		}
	}
	
	/**
	 * Parses the file in the Track folder on external storage that is named by
	 * JallaTixURIUtility.encrypt of the track URL. Returns null when parsing fails for any reason.
	 * With deleteFinished set, the finally block deletes the file whether or not parsing worked.
	 * The method is synchronized on the class, so concurrent reads and deletes run one at a time.
	 */
	protected static synchronized JSONObject readTrackJson(String trackUrl, boolean deleteFinished) {
		StringBuilder targetUrl = new StringBuilder();
        File extStorage = Environment.getExternalStorageDirectory();
        targetUrl.append(extStorage.getAbsolutePath() + "/JallaTix" + "/Track" + "/" + JallaTixURIUtility.encrypt(trackUrl));
        
        File trackFile = new File(targetUrl.toString());
        String content = JallaTixFileUtility.readStringFromFile(trackFile);
        try {
			JSONObject result = new JSONObject(content);
			return result;
		} catch (JSONException e) {
			return null;
		} catch (Exception e) {
			return null;
		} finally {
			if (deleteFinished) {
				trackFile.delete();
			}
		}
	}
	
	/**
	 * Uses the same naming and storage choice as buildCachePaths but returns only the Cache file,
	 * after creating its parent folder, or null if MD5 is unavailable. The two methods must keep
	 * the same scheme, or a file stored through one would not be found through the other.
	 */
	public static File getCacheFile(MessageDigest digest, String url) {
		try {
			StringBuilder cachePath = new StringBuilder();
			digest = MessageDigest.getInstance("MD5");
			digest.reset();
			byte[] urlArray = digest.digest(EncodingUtils.getBytes(url, "UTF-8"));
			StringBuilder urlSb = new StringBuilder(urlArray.length << 1);
			for (int i = 0; i < urlArray.length; i++) {
				urlSb.append(Character.forDigit((urlArray[i] & 0xf0) >> 4, 16));
				urlSb.append(Character.forDigit(urlArray[i] & 0xf, 16));
			}
			
			String fileName = urlSb.toString();
			String storageState = Environment.getExternalStorageState();
			if (!Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)
					&& !Environment.MEDIA_NOFS.equals(storageState)
					&& !Environment.MEDIA_REMOVED.equals(storageState)
					&& !Environment.MEDIA_BAD_REMOVAL.equals(storageState)
					&& !Environment.MEDIA_SHARED.equals(storageState)
					&& !Environment.MEDIA_UNMOUNTABLE.equals(storageState)
					&& !Environment.MEDIA_UNMOUNTED.equals(storageState)) {
				File extStorage = Environment.getExternalStorageDirectory();
				cachePath.append(extStorage.getAbsolutePath() + "/JallaTix" + "/Cache" + "/" + fileName);
			} else {
				cachePath.append(JallaTixAppInfo.packageCacheDir + "/JallaTix" + "/Cache" + "/" + fileName);
			}
			
			File targetFile = new File(cachePath.toString());
			targetFile.getParentFile().mkdirs();
			return targetFile;
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
	
	/**
	 * Codes 65 through 69 each pick one factory. Any other code falls back to
	 * FadeAnimationFactory, the same result as 68.
	 */
	public static AnimationFactory createAnimation(int animationType) {
		switch (animationType) {
		case 65:
			return new FadeAnimation();
		case 66:
			return new SlideOutTransition();
		case 67:
			return new SlideInTransition();
		case 68:
			return new FadeAnimationFactory();
		case 69:
			return new ScaleAnimation();
		default:
			return new FadeAnimationFactory();
		}
	}
	
	/**
	 * Reads android_id through Settings.System and returns its SHA-1 hex. On an exception the read
	 * is tried once more, and null is returned if that also fails.
	 */
	public static String getAndroidId(Context context) {
        final String ANDROID_ID = "android_id";  
        try {  
            String androidId = Settings.System.getString(context.getContentResolver(), ANDROID_ID);
            return sha1Hex(androidId);
        } catch (Exception nullPointerException) {  
        	try {
        		String androidId = Settings.System.getString(context.getContentResolver(), ANDROID_ID);
        		return sha1Hex(androidId);
        	} catch (Exception exception) {
        		return null;
        	}
        }
	}
	/**
	 * Hashes the string's ISO-8859-1 bytes. The char count is passed as the length, and it equals
	 * the byte count because that charset uses one byte per char. The result is 40 lowercase hex
	 * characters, or null on any error, including a null input.
	 */
	private static String sha1Hex(String unhashString) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(unhashString.getBytes("iso-8859-1"), 0, unhashString.length());  
            byte[] hash = digest.digest(); 
            StringBuffer buffer = new StringBuffer();  
            for (int i = 0; i < hash.length; i++) {
                int ch = (hash[i] >>> 4) & 0xf;  
                int pass = 0;
                // Two passes: high nibble, then low nibble
                do {
                    if (ch >= 0 && ch <= 9) {
                        buffer.append((char) (ch + '0'));
                    } else {
                        buffer.append((char) ('a' + (ch - 10)));
                    }
                    
                    // The low nibble is loaded only after the high digit is written. pass++ <= 0
                    // holds only for pass 0, so each byte gives exactly two digits, for example
                    // 0x3c gives "3" then "c".
                    ch = hash[i] & 0xf;  
                } while (pass++ <= 0);
            }
            
            return buffer.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
