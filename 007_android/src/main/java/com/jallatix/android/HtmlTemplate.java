/*
 * Static helpers for HTML ad templates. They fill SDK placeholders between markers, pull lists of
 * items to cache out of marked JSON sections, and map URLs to MD5-named files on external storage
 * or in the app cache directory. Other helpers read a stored track JSON file and hash the Android
 * ID with SHA-1. An instance wraps a BaseAdView and reports page-load completion to the view's
 * listener and then to the view itself.
 */
package com.jallatix.android;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.webkit.WebView;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * html模板类
 */
class HtmlTemplate {
    final BaseAdView adView;
    //webview加载完成执行此方法
    public void onPageFinished(WebView webView) {
        // Detaching the client first stops further page events from reaching it once loading is
        // reported.
        webView.setWebViewClient(null);
        // The listener is optional, but onLoadAdFinish runs in every case.
        if (adView.mListener != null) {
            adView.mListener.onLoadFinished(adView);
        }

        //webView加载完成
        adView.onLoadAdFinish();
    }

    private HtmlTemplate(BaseAdView adView) {
        this.adView = adView;
    }

    /**
     * The byte argument is ignored; the only effect is to delegate to the private constructor.
     */
    HtmlTemplate(BaseAdView adView, byte unused) {
        this(adView);
    }


    /**
     * Only the text between the start and end markers is changed, and both markers stay in the
     * returned string.
     */
    public static String fillSdkParams(String fulltext, String context,
                                       String mPublishId, String replaceString, String st, String it,
                                       String orientation, String closetype, String w, String h) {
        int index1 = fulltext.indexOf("/*SDKParamStart*/");
        int index2 = fulltext.indexOf("/*SDKParamEnd*/");
        if (index1 == -1 || index2 == -1 || index1 + 17 > index2) {
            return fulltext;
        }
        // fulltext is reassigned only on the final step, so any exception raised by a replace,
        // such as a null imei, deviceID or caller argument, leaves the original text to be
        // returned.
        try {
            String sdkParams = fulltext.substring(index1 + 17, index2);
            // String.replace substitutes every occurrence of a placeholder literally; no regular
            // expression is involved.
            sdkParams = sdkParams.replace("{#uidt#}", "3");
            sdkParams = sdkParams.replace("{#pid#}", mPublishId);
            sdkParams = sdkParams.replace("{#aid#}", "");
            sdkParams = sdkParams.replace("{#gid#}", "");
            sdkParams = sdkParams.replace("{#token#}", "");
            sdkParams = sdkParams.replace("{#imei#}", JallaTixDeviceInfo.imei);
            sdkParams = sdkParams.replace("{#cpu#}", "0");
            sdkParams = sdkParams.replace("{#sim#}", JallaTixDeviceInfo.simSerialNum);
            sdkParams = sdkParams.replace("{#sdkv#}", "5.5.5");
            sdkParams = sdkParams.replace("{#uid#}", JallaTixDeviceInfo.deviceID);
            sdkParams = sdkParams.replace("{#mt#}", Build.MODEL);
            sdkParams = sdkParams.replace("{#ns#}", String.valueOf(JallaTixDeviceInfo.getNetworkStateCode(JallaTixAppInfo.appContext)));
            sdkParams = sdkParams.replace("{#ijb#}", String.valueOf(1));
            sdkParams = sdkParams.replace("{#pf#}", String.valueOf(2));
            sdkParams = sdkParams.replace("{#sv#}", Build.VERSION.RELEASE);
            sdkParams = sdkParams.replace("{#loc#}", ConfigInitializer.getInstance().getLocation());
            // The channel, odin and context values are null-checked here, but the other
            // substituted values are not.
            if (JallaTixAppInfo.deployChannel != null) {
                sdkParams = sdkParams.replace("{#cn#}", JallaTixAppInfo.deployChannel);
                sdkParams = sdkParams.replace("{#ich#}", JallaTixAppInfo.deployChannel);
            } else {
                sdkParams = sdkParams.replace("{#cn#}", "");
                sdkParams = sdkParams.replace("{#ich#}", "");
            }
            sdkParams = sdkParams.replace("{#oid#}", String.valueOf("0"));
            sdkParams = sdkParams.replace("{#openid#}", "");
            if (JallaTixDeviceInfo.odin != null) {
                sdkParams = sdkParams.replace("{#odid#}", JallaTixDeviceInfo.odin);
            } else {
                sdkParams = sdkParams.replace("{#odid#}", "");
            }
            sdkParams = sdkParams.replace("{#mid#}", JallaTixDeviceInfo.imei);
            if (context != null) {
                sdkParams = sdkParams.replace("{#cdata#}", context);
            } else {
                sdkParams = sdkParams.replace("{#cdata#}", "");
            }
            sdkParams = sdkParams.replace("{#themecolor#}", "");
            sdkParams = sdkParams.replace("{#showfeedback#}", "");
            sdkParams = sdkParams.replace("{#emailaddress#}", "");
            sdkParams = sdkParams.replace("{#emailtitle#}", "");
            sdkParams = sdkParams.replace("{#emailcontent#}", "");
            sdkParams = sdkParams.replace("{#reviewurl#}", "");
            sdkParams = sdkParams.replace("{#blogurl#}", "");
            sdkParams = sdkParams.replace("{#companyurl#}", "");
            sdkParams = sdkParams.replace("{#company#}", "");
            sdkParams = sdkParams.replace("{#dist#}", replaceString);
            sdkParams = sdkParams.replace("{#screenw#}", w);
            sdkParams = sdkParams.replace("{#screenh#}", h);
            sdkParams = sdkParams.replace("{#sdkrequesttime#}", st);
            sdkParams = sdkParams.replace("{#impressiontimeout#}", it);
            sdkParams = sdkParams.replace("{#orientation#}", orientation);
            sdkParams = sdkParams.replace("{#disableclosebtn#}", closetype);
            fulltext = fulltext.substring(0, index1 + 17) + sdkParams
                    + fulltext.substring(index2, fulltext.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fulltext;
    }

    public static boolean parseCacheItems(String ad_content,
                                          LinkedList<String> mAdImages) {
        int index1 = ad_content.indexOf("/*cache begin*/");
        int index2 = ad_content.indexOf("/*cache end*/");
        if (index1 == -1 || index2 == -1 || index1 + 15 > index2) {
            return true;
        }

        String cacheItemString = ad_content.substring(index1 + 15, index2);

        try {
            JSONArray cache_items = new JSONArray(cacheItemString);

            for (int i = 0; i < cache_items.length(); i++) {
                mAdImages.add(cache_items.getString(i));
            }
        } catch (JSONException e) {
            return false;
        }

        return true;
    }

    public static boolean parseAdDataCache(String ad_content,
                                           LinkedList<String> mAdImages) {
        int index1 = ad_content
                .indexOf("/*ad_datas_begin*/");
        int index2 = ad_content.indexOf("/*ad_datas_end*/");
        if (index1 == -1 || index2 == -1 || index1 + 18 > index2) {
            return true;
        }
        String cacheItemString = ad_content.substring(index1 + 18, index2);
        try {
            JSONArray ad_datas = new JSONArray(cacheItemString);
            for (int i = 0; i < ad_datas.length(); i++) {
                JSONObject ad_data = ad_datas.getJSONObject(i);
                // With org.json, a missing "cache_items" key throws, so the whole method returns
                // false while keeping any items already added from earlier entries.
                JSONArray cache_items = ad_data.getJSONArray("cache_items");
                if (cache_items != null) {
                    for (int j = 0; j < cache_items.length(); j++) {
                        String cacheKey = cache_items.getString(j);
                        // Keys listed in cache_items that the ad object lacks are skipped
                        // silently.
                        if (ad_data.has(cacheKey)) {
                            /*落地页地址中包含{#pid#}的需过滤*/
                            if (cacheKey.equals("landingpage")) {
                                String landingpage = ad_data.getString(cacheKey);
                                if (!landingpage.contains("{#pid#}")) {
                                    mAdImages.add(ad_data.getString(cacheKey));
                                }
                            } else {
                                mAdImages.add(ad_data.getString(cacheKey));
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
     * The cache path goes into builder and the temp path into builder1, both named by the MD5 hex
     * of the url, and the parent directories of both are created. The method returns false only
     * when MD5 is unavailable.
     */
    public static boolean buildCachePaths(MessageDigest digester, String url,
                                          StringBuilder builder, StringBuilder builder1) {

        try {
            MessageDigest messagedigest =
                    MessageDigest.getInstance("MD5");
            messagedigest.reset();
            byte[] abyte0 = messagedigest.digest(EncodingUtils
                    .getBytes(url, "UTF-8"));
            // Each digest byte becomes two lowercase hex digits, high nibble first. For example,
            // byte 0xA3 gives "a3", and the 16-byte MD5 gives 32 characters.
            StringBuilder stringbuilder = new StringBuilder(
                    abyte0.length << 1);
            for (int i = 0; i < abyte0.length; i++) {
                stringbuilder.append(Character.forDigit(
                        (abyte0[i] & 0xf0) >> 4, 16));
                stringbuilder.append(Character.forDigit(abyte0[i] & 0xf, 16));
            }
            String httpcache = stringbuilder.toString();
            String storageState = Environment.getExternalStorageState();
            // Internal cache storage is used only for these listed unusable states; "mounted" and
            // any unlisted state go to external storage.
            if ("unmounted".equals(storageState) || "mounted_ro".equals(storageState) || "unmountable".equals(storageState) || "removed".equals(storageState) || "bad_removal".equals(storageState)
                    || "nofs".equals(storageState) || "shared".equals(storageState)) {
                // The builders are appended to and never cleared, so callers must pass empty ones
                // to get a bare path.
                builder.append(JallaTixAppInfo.packageCacheDir + "/JallaTix"
                        + "/Cache" + "/" + httpcache);
                builder1.append(JallaTixAppInfo.packageCacheDir + "/JallaTix"
                        + "/Temp" + "/" + httpcache);
            } else {
                File sdcardDir = Environment.getExternalStorageDirectory();
                builder.append(sdcardDir.getAbsolutePath()
                        + "/JallaTix" + "/Cache" + "/" + httpcache);
                builder1.append(sdcardDir.getAbsolutePath()
                        + "/JallaTix" + "/Temp" + "/" + httpcache);


            }
            File adfile = new File(builder.toString());
            adfile.getParentFile().mkdirs();

            File tempfile = new File(builder1.toString());
            tempfile.getParentFile().mkdirs();
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
        return true;
    }


    /**
     * Synchronized on the class, this reads the file named by encrypt(name) under external
     * JallaTix/Track and parses it as JSON. Any parse failure returns null. When deleted is true,
     * the finally block removes the file whether or not parsing succeeded.
     */
    protected synchronized static JSONObject readTrackJson(
            String name, boolean deleted) {

        StringBuilder builder = new StringBuilder();
        File sdcardDir = Environment.getExternalStorageDirectory();
        builder.append(sdcardDir.getAbsolutePath()
                + "/JallaTix" + "/Track" + "/" + JallaTixURIUtility.encrypt(name));
        File reportFile = new File(builder.toString());
        String json = JallaTixFileUtility
                .readStringFromFile(reportFile);
        try {
            return new JSONObject(json);
        } catch (JSONException e) {

        } catch (Exception e) {

        } finally {
            if (deleted) {
                reportFile.delete();
            }
        }

        return null;
    }

    /**
     * This builds the same Cache path that buildCachePaths writes for an equal string, so both
     * helpers agree on the file. It returns null only when MD5 is unavailable.
     */
    public static File getCacheFile(MessageDigest digester, String cacheItem) {
        try {
            StringBuilder tempBuilder = new StringBuilder();
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            messagedigest.reset();
            byte[] abyte0 = messagedigest.digest(EncodingUtils.getBytes(
                    cacheItem, "UTF-8"));
            StringBuilder stringbuilder = new StringBuilder(abyte0.length << 1);
            for (int i = 0; i < abyte0.length; i++) {
                stringbuilder.append(Character.forDigit(
                        (abyte0[i] & 0xf0) >> 4, 16));
                stringbuilder.append(Character.forDigit(abyte0[i] & 0xf, 16));
            }
            String httpcache = stringbuilder.toString();

            String storageState = Environment.getExternalStorageState();
            if ("unmounted".equals(storageState) || "mounted_ro".equals(storageState) || "unmountable".equals(storageState) || "removed".equals(storageState) || "bad_removal".equals(storageState)
                    || "nofs".equals(storageState) || "shared".equals(storageState)) {
                tempBuilder.append(JallaTixAppInfo.packageCacheDir + "/JallaTix"
                        + "/Cache" + "/" + httpcache);
            } else {
                File sdcardDir = Environment.getExternalStorageDirectory();
                tempBuilder.append(sdcardDir.getAbsolutePath()
                        + "/JallaTix" + "/Cache" + "/" + httpcache);
            }

            File tempfile = new File(tempBuilder.toString());
            tempfile.getParentFile().mkdirs();
            return tempfile;
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * On an exception the identical lookup is tried once more, and null is returned if that also
     * fails.
     */
    public static String getAndroidIdHash(Context context) {
        String s = null;
        try {
            s = Settings.System.getString(context.getContentResolver(),
                    "android_id");
        } catch (Exception e) {
            try {
                s = Settings.System.getString(context.getContentResolver(),
                        "android_id");
            } catch (Exception e1) {
                return null;
            }

        }
        return sha1Hex(s);
    }

    /**
     * The method returns null on any exception, including a null input that fails at getBytes.
     */
    private static String sha1Hex(String str) {
        try {
            MessageDigest localMessageDigest = MessageDigest
                    .getInstance("SHA-1");
            // ISO-8859-1 encodes one byte per char, so str.length() equals the byte count being
            // hashed.
            localMessageDigest.update(str.getBytes("iso-8859-1"), 0,
                    str.length());
            byte[] arrayOfByte = localMessageDigest.digest();
            StringBuffer localStringBuffer = new StringBuffer();
            for (int i = 0; i < arrayOfByte.length; i++)
                // 每个字节依次输出高、低两个十六进制位
                for (int j = (arrayOfByte[i] >>> 4) & 0xF, k = 0;; j = 0xF
                        & arrayOfByte[i]) {
                    if ((j < 0) || (j > 9))
                        localStringBuffer.append((char) (97 + (j - 10)));
                    else
                        localStringBuffer.append((char) (48 + j));
                    if (k > 0)
                        break;
                    k++;
                }
            String str1 = localStringBuffer.toString();
            return str1;
        } catch (Exception localException) {
        }
        return null;
    }
}
