/*
 * Helpers used around ad loading. One fills placeholder tokens inside a marked block of an HTML
 * page. Two parse URL lists out of marked JSON blocks. Others map a URL to MD5-named files under a
 * Cache or Temp directory and serve content through that file cache, falling back to an HTTP GET.
 * The rest build a sized warning page, pick a response handler by type code, and hash the Android
 * ID. Only notifyLoadAdFinish needs an instance, which holds the owning AdRequest; the static
 * methods need GlobalState.init to have set cacheDir and appContext.
 */
package com.jallatix.android;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FileUtil {
	/**
	 * The AdRequest whose callback notifyLoadAdFinish invokes. It is fixed at construction.
	 */
	final AdRequest owner;
	

	public void notifyLoadAdFinish() {
		owner.callback.onLoadAdFinish();
	}


	private FileUtil(AdRequest owner) {
		this.owner = owner;
	}

	/**
	 * The byte argument is never read; this constructor only delegates to the private one.
	 */
	FileUtil(AdRequest owner, byte unused) {
		this(owner);
	}
	

	public static String fillSdkParams(String html, String timestamp) {
		String ret = html;
		
		int sdkParamBeginIndex = html.indexOf("/*SDKParamStart*/");
		int sdkParamEndIndex = html.indexOf("/*SDKParamEnd*/");
		
		if (sdkParamBeginIndex != -1 && sdkParamEndIndex != -1
				&& sdkParamBeginIndex + 17 <= sdkParamEndIndex) {
			try {
				String sub = html.substring(sdkParamBeginIndex+17, sdkParamEndIndex);
				
				// Some tokens get fixed values and others are blanked. If any DeviceInfo or
				// GlobalState value is null, replace throws, and the catch below leaves the page
				// unchanged.
				sub = sub.replace("{#uidt#}", "3")
				.replace("{#pid#}", GlobalState.publishId)
				.replace("{#aid#}", "")
				.replace("{#gid#}", "")
				.replace("{#token#}", "")
				.replace("{#imei#}", DeviceInfo.imei)
				.replace("{#cpu#}", DeviceInfo.getCpuInfo())
				.replace("{#sim#}", DeviceInfo.sim)
				.replace("{#sdkv#}", "5.1.0")
				.replace("{#uid#}", DeviceInfo.uid)
				.replace("{#mt#}", Build.MODEL)
				.replace("{#ns#}", String.valueOf(DeviceInfo.getNetworkStatus(GlobalState.appContext)))
				.replace("{#ijb#}", String.valueOf(1))
				.replace("{#pf#}", String.valueOf(2))
				.replace("{#sv#}", Build.VERSION.RELEASE)
				.replace("{#loc#}", URLEncoder.encode(LocationProvider.getInstance().getLocation()))
				;

				// A null channel removes both channel tokens; otherwise the channel is URL-encoded
				// into each.
				if (GlobalState.channel != null) {
					sub = sub.replace("{#cn#}", URLEncoder.encode(GlobalState.channel))
							.replace("{#ich#}", URLEncoder.encode(GlobalState.channel));
				}
				else {
					sub = sub.replace("{#cn#}","")
							.replace("{#ich#}", "");
				}
				
				sub = sub.replace("{#oid#}", String.valueOf(2))
						.replace("{#openid#}", "");

				if (DeviceInfo.odid != null) {
					sub = sub.replace("{#odid#}", DeviceInfo.odid);
				}
				else {
					sub = sub.replace("{#odid#}", "");
				}
				
				sub = sub.replace("{#mid#}", DeviceInfo.imei)
				;
				
				// The caller's timestamp fills {#cdata#}, or the token is removed when it is null.
				if (timestamp != null) {
					sub = sub.replace("{#cdata#}", timestamp);
				}
				else {
					sub = sub.replace("{#cdata#}", "");
				}
				
				
				sub = sub.replace("{#themecolor#}", "").replace("{#showfeedback#}", "")
						.replace("{#emailaddress#}", "").replace("{#emailtitle#}", "")
						.replace("{#emailcontent#}", "").replace("{#reviewurl#}", "")
						.replace("{#blogurl#}", "").replace("{#companyurl#}", "")
						.replace("{#company#}", "");

				//fill sub into final result
				ret = html.substring(0, sdkParamBeginIndex+17) + sub + html.substring(sdkParamEndIndex, html.length());
			}
			catch (Exception e) {
				// On any failure ret still holds the original html, so the caller gets the
				// unfilled page.
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	

	/**
	 * 解析缓存数据块
	 */
	public static boolean parseCacheList(String json, LinkedList<String> cacheList) {
		// Returns true when the markers are absent, with nothing added. It returns false only when
		// the block is not a JSON array. URLs are appended in array order, and those added before
		// a failure stay in cacheList.
		boolean ret = true;

		int cacheListBeginIndex = json.indexOf("/*cache begin*/"); // parse cache list block
		int cacheListEndIndex = json.indexOf("/*cache end*/");
		
		if (cacheListBeginIndex != -1 && cacheListEndIndex != -1
				&& cacheListBeginIndex + 15 <= cacheListEndIndex) {
			json = json.substring(cacheListBeginIndex + 15, cacheListEndIndex);

			JSONArray cache_items = null;
			try {
				cache_items = new JSONArray(json); //取得缓存列表
				
				for (int i = 0; i < cache_items.length(); i++) {
					String url = cache_items.getString(i);
					cacheList.add(url);
				}
				
			} catch (JSONException e) {
				ret = false;
			}
		}
		
		return ret;
	}
	
	
	/**
	 * Expects a JSON array of ad objects. In each object, "cache_items" lists key names of that
	 * same object whose string values are URLs to cache, and names the object lacks are skipped. A
	 * missing "cache_items" makes getJSONArray throw, so the method returns false. URLs gathered
	 * from earlier ads remain in cacheList.
	 */
	public static boolean parseAdDataCache(String json, LinkedList<String> cacheList) {
		boolean ret = true;

		int cacheListBeginIndex = json.indexOf("/*ad_datas_begin*/"); // parse cache list block
		int cacheListEndIndex = json.indexOf("/*ad_datas_end*/");
		
		if (cacheListBeginIndex != -1 && cacheListEndIndex != -1
				&& cacheListBeginIndex + 18 <= cacheListEndIndex) {
			json = json.substring(cacheListBeginIndex + 18, cacheListEndIndex);

			JSONArray ad_datas = null;
			try {
				ad_datas = new JSONArray(json);
				for (int i = 0; i < ad_datas.length(); i++) {
					JSONObject ad_data = ad_datas.getJSONObject(i);
					
					JSONArray cache_items = ad_data.getJSONArray("cache_items");
					if (cache_items != null) {
						for (int j = 0; j < cache_items.length(); j++) {
							String subItem = cache_items.getString(j);
							
							if (ad_data.has(subItem)) {
								//如果是landingPage同时是动态地址, 则不添加
								if(subItem.equals("landingpage")) {
									String lpUrl = ad_data.getString(subItem);
									if(!lpUrl.contains("{#pid#}")) {
										cacheList.add(ad_data.getString(subItem));
									}
								} else {
									cacheList.add(ad_data.getString(subItem));
								}
							}
						} // for each item in cache_items
					}

				} // for each ad_data;
			} catch (JSONException e) {
				ret = false;
				e.printStackTrace();
			}
			catch (Exception e) {
				ret = false;
				e.printStackTrace();
			}
		}

		return ret;
	}
	
	/**
	 * Appends both paths to the caller's builders, which should start empty, since nothing is
	 * cleared. The file name is the 32-character lowercase hex MD5 of the UTF-8 url, shared by the
	 * Cache and Temp variants. Returns false only if MD5 is unavailable.
	 */
	public static boolean buildCachePaths(MessageDigest md5, String url, StringBuilder cacheFilePath, StringBuilder tempFilePath) {
		try {
			md5 = MessageDigest.getInstance("MD5");
			md5.reset();

			byte hashbuffer[] = md5.digest(EncodingUtils.getBytes(url, "UTF-8"));
			// build hash file name
			StringBuilder hashtext = new StringBuilder(hashbuffer.length << 1);
			// Each byte becomes two lowercase hex digits, high nibble first: 0xA3 gives "a3".
			for (int i = 0; i < hashbuffer.length; i++) {
				hashtext.append(Character.forDigit((hashbuffer[i] & 0xf0) >> 4, 16));
				hashtext.append(Character.forDigit(hashbuffer[i] & 0xf, 16));
			}
			// generate real file name
			String filename = hashtext.toString();

			String storagePath = "";
			boolean useCacheDir = false;
			String storageState = Environment.getExternalStorageState();

			// These states mean external storage cannot be written, so the app cache directory is
			// used instead. Any other state, such as mounted, uses the external storage root. If
			// GlobalState.init has not run, cacheDir is null and the path starts with "null".
			if (Environment.MEDIA_UNMOUNTED.equals(storageState)
					|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)
					|| Environment.MEDIA_UNMOUNTABLE.equals(storageState)
					|| Environment.MEDIA_REMOVED.equals(storageState)
					|| Environment.MEDIA_BAD_REMOVAL.equals(storageState)
					|| Environment.MEDIA_NOFS.equals(storageState)
					|| Environment.MEDIA_SHARED.equals(storageState)) {
				useCacheDir = true;
			}

			if (useCacheDir) {
				storagePath = GlobalState.cacheDir;

				cacheFilePath.append(storagePath + "/JallaTix" 
										+ "/Cache" + "/" + filename);
				
				tempFilePath.append(storagePath + "/JallaTix" 
						+ "/Temp" + "/" + filename);
			} else {
				File sdcard = Environment.getExternalStorageDirectory();
				storagePath = sdcard.getAbsolutePath();

				cacheFilePath.append(storagePath + "/JallaTix" 
						+ "/Cache" + "/" + filename);
				
				tempFilePath.append(storagePath + "/JallaTix" 
						+ "/Temp" + "/" + filename);
			}

			File cacheFileObj = new File(cacheFilePath.toString());
			File parentObj = cacheFileObj.getParentFile();
			// Both parent directories are created up front so later writes into Cache and Temp
			// find them.
			parentObj.mkdirs();
			
			File tempFileObj = new File(tempFilePath.toString());
			File tempParentObj = tempFileObj.getParentFile();
			tempParentObj.mkdirs();
		} catch (NoSuchAlgorithmException e) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns the cached file's text when it exists. Otherwise it downloads the url, replaces
	 * {#platform#} with 2, and writes and returns the result, so later hits return the substituted
	 * text. It returns null on an empty or failed download, when no cache file can be named, or
	 * when reading fails.
	 */
	public static String loadCachedContent(String url) {
		File cachedFile = null;
		
		if ((cachedFile = getCacheFile(null, url)) != null) {
			if (cachedFile.exists()) {
				String cachedContent = readFile(cachedFile);
				return cachedContent;
			}
			else {
				String content = httpGet(url);
				if (content == null || content.trim().equals("")) {
					cachedFile.delete();
					return null;
				}
				content = content.replace("{#platform#}", String.valueOf(2));
				writeFile(cachedFile, content);

				return content;
			}
		}

		return null;
	}
	
	
	/**
	 * Same path rule as buildCachePaths but only for the Cache file, whose directory it creates.
	 * It returns the File whether or not it exists, and null only when MD5 is unavailable.
	 */
	public static File getCacheFile(MessageDigest md5, String url) {
		try {
			StringBuilder cacheFilePath = new StringBuilder();

			md5 = MessageDigest.getInstance("MD5");
			md5.reset();

			byte hashbuffer[] = md5.digest(EncodingUtils.getBytes(url, "UTF-8"));
			// build hash file name
			StringBuilder hashtext = new StringBuilder(hashbuffer.length << 1);
			for (int i = 0; i < hashbuffer.length; i++) {
				hashtext.append(Character.forDigit((hashbuffer[i] & 0xf0) >> 4, 16));
				hashtext.append(Character.forDigit(hashbuffer[i] & 0xf, 16));
			}
			// generate real file name
			String filename = hashtext.toString();

			String storagePath = "";
			boolean useCacheDir = false;
			String storageState = Environment.getExternalStorageState();

			if (Environment.MEDIA_UNMOUNTED.equals(storageState)
					|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)
					|| Environment.MEDIA_UNMOUNTABLE.equals(storageState)
					|| Environment.MEDIA_REMOVED.equals(storageState)
					|| Environment.MEDIA_BAD_REMOVAL.equals(storageState)
					|| Environment.MEDIA_NOFS.equals(storageState)
					|| Environment.MEDIA_SHARED.equals(storageState)) {
				useCacheDir = true;
			}

			if (useCacheDir) {
				storagePath = GlobalState.cacheDir;

				cacheFilePath.append(storagePath + "/JallaTix" 
										+ "/Cache" + "/" + filename);
			} else {
				File sdcard = Environment.getExternalStorageDirectory();
				storagePath = sdcard.getAbsolutePath();

				cacheFilePath.append(storagePath + "/JallaTix" 
						+ "/Cache" + "/" + filename);
			}

			File cacheFileObj = new File(cacheFilePath.toString());
			File parentObj = cacheFileObj.getParentFile();
			parentObj.mkdirs();
			
			return cacheFileObj;
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
		
	}
	

	/**
	 * Reads the whole file in 1024-char chunks using the platform default charset. Any error,
	 * including a missing file, yields null.
	 */
	public static String readFile(File file) {
		FileReader reader = null;
		try {
			reader = new FileReader(file);
			
			StringBuffer buffer = new StringBuffer();
			char[] buf = new char[1024];
			int size = 0;
			
			while ((size = reader.read(buf)) != -1) {
				buffer.append(buf, 0, size);
			}
			
			reader.close();
			return buffer.toString();
		}
		catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Replaces any existing file with one holding exactly html. Every failure is swallowed, so
	 * callers cannot tell whether the write happened.
	 */
	public static void writeFile(File file, String html) {
		FileWriter writer = null;
		try {
			if (file.exists()) {
				file.delete();
			}

			file.createNewFile();

			writer = new FileWriter(file);

			writer.write(html);
			writer.close();
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * replaceAll treats the replacement as a pattern replacement string, so a "$" or "\" in
	 * warning can throw. For example, "a$1" fails for lack of a group, and then "" is returned.
	 * Width and height each fill two places: 320 and 50 size both body and the box.
	 */
	protected static String buildWarningHtml(int width, int height, String warning) {
		String warnHtml = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html;charset=UTF-8\" /><title></title><style type=\"text/css\">*{margin: 0;padding: 0;}body{" +
				"\twidth:###width###px;" +
				"\theight:###height###px;" +
				"}.warn{" +
				"\twidth:###width###px;" +
				"\theight:###height###px;" +
				"\tfont-size:18px;" +
				"\tfont-family:\"黑体\" \"Arial Black\";" +
				"\tfont-weight:bold;" +
				"\tborder:solid 2px red;" +
				"\tbackground-color: black;" +
				"\tcolor:red;" +
				"\ttext-align: center;" +
				"\tdisplay: table-cell;" +
				"\tvertical-align: middle;" +
				"border-radius:10px;" +
				"\t}</style></head><body><div class=\"warn\">###warning###</div></body></html>";

		try {
			warnHtml = warnHtml.replaceAll("###width###", String.valueOf(width));
			warnHtml = warnHtml.replaceAll("###height###", String.valueOf(height));
			warnHtml = warnHtml.replaceAll("###warning###", warning);
		} catch (Exception e) {
			return "";
		}

		return warnHtml;
	}
	
	
	
	
	/**
	 * perform http get.
	 */
	public synchronized static String httpGet(String url) {
		HttpGet get;
		try {
			get = new HttpGet(url);
		} catch (Exception e) {
			return null;
		}

		try {
			HttpClient client = new DefaultHttpClient();

			client.getParams().setParameter("http.connection.timeout", 10000);
			client.getParams().setParameter("http.socket.timeout", 5000);
			// Asks the server to close the connection after this response, since each call makes a
			// fresh client.
			get.setHeader("Connection", "close");
			HttpResponse response = client.execute(get);

			//如果不是200 认为没有返回值

			if(response.getStatusLine().getStatusCode() != 200) {
				return null;
			} else {   
				String responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
				return responseBody;
			}			
		} catch (ClientProtocolException e) {
			return null;
		} catch (IOException e) {
			return null;
		} catch (Exception e) { //处理其他下可能出现的情况
			return null;
		}

	}
	
	
	/**
	 * Codes 65 to 69 each select one handler; any other code falls back to the same JSON handler
	 * as 68.
	 */
	public static ResponseHandler createHandlerByType(int responseType) {
		switch (responseType) {
		case 65:
			return new TextResponseHandler();
		case 66:
			return new ImageResponseHandler();
		case 67: 
			return new DefaultResponseHandler();
		case 68:
			return new JsonResponseHandler();
		case 69:
			return new ErrorResponseHandler();
		default:
			return new JsonResponseHandler();
		}
	}
	
	/**
	 * Reads ANDROID_ID through Settings.System and returns its SHA-1 as lowercase hex. It returns
	 * null if both reads throw. A null ID makes sha1Hex fail inside its own try, which also yields
	 * null.
	 */
	public static String getAndroidId(Context context) {
		String androidId = null;
		
		try {
			try {
				androidId = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID); 
			} catch (Exception e) {
				androidId = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
			}
		} catch (Exception ex) {
			return null;
		}
	    
	    return sha1Hex(androidId);
	}
	
	/**
	 * Produces 40 lowercase hex characters. ISO-8859-1 maps each char to one byte, so
	 * value.length() equals the byte count passed to update.
	 */
	private static String sha1Hex(String value) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(value.getBytes("iso-8859-1"), 0, value.length()); 

			byte result[] = md.digest();
			StringBuffer hexString = new StringBuffer();

			for (int i = 0; i < result.length; i++) {
				int nibble = (result[i] >>> 4) & 0xf;
				int halves = 0;
				
				// high nibble first, then low nibble
				do {
					// The loop body runs twice per byte: first with the high nibble, while halves
					// is 0, then with the low nibble set at the end of the first pass. For
					// example, 0x4f gives "4" then "f".
					if ((nibble >= 0) && (nibble <= 9)) { 
						hexString.append((char)('0' + nibble));
					} else { 
						hexString.append((char)('a' + (nibble - 10)));
					}

					nibble = result[i] & 0xf;
				}while (halves++ <= 0); 
			}

			return hexString.toString();
			
	    } catch (Exception e) { }

		return null;            
	} 
}
