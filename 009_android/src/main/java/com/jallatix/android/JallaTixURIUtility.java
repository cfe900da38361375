/*
 * Static helpers that parse query strings and tracking URLs, plus a pair of hex-and-XOR string
 * transforms that each use a key fixed in the method. parserURIQuery and parserTrackURL both
 * percent-decode values with URLDecoder, which also turns '+' into a space.
 */
package com.jallatix.android;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

/**
 * URI Utility functions
 * 
 */
public abstract class JallaTixURIUtility {
  /**
   * Parse uri query parameters to HashMap<String, String>
   * 
   * @param queryText
   *  the whole uri query text
   * @return HashMap<String, String>
   */
  public static HashMap<String, String> parserURIQuery(String queryText) {
    // Scans one character at a time: '=' ends the name, and '&' ends the value and stores the
    // pair, so "a=1&b=x%20y" yields a=1 and b="x y". A later '=' inside a value restarts the name,
    // and '&' with no '=' before it stores the text under a null key.
    HashMap<String, String> args = new HashMap<String, String>();
    StringBuilder sb = new StringBuilder();
    String name = null;

    for (int i = 0; i < queryText.length(); i++) {
      char ch = queryText.charAt(i);
      switch (ch) {
      case '=':
        name = sb.toString();
        sb.delete(0, sb.length());
        break;
      case '&':
        // The one-argument decode uses the platform default charset, unlike the explicit UTF-8 in
        // parserTrackURL.
        args.put(name, URLDecoder.decode(sb.toString()));
        name = null;
        sb.delete(0, sb.length());
        break;
      default:
        sb.append(ch);
        break;
      }
    }

    // The last pair has no trailing '&', so it is stored here, but only if its value is non-empty;
    // "a=1&b=" returns just a.
    if (sb.length() != 0 && name != null) {
      args.put(name, URLDecoder.decode(sb.toString()));
    }
    return args;
  }

  /** 
   * Parse trackURL to url list
   * 
   * @param trackURL
   *          the trackURL text
   * @return url list after parse
   */	
	public static List<String> parserTrackURL(String trackURL) throws UnsupportedEncodingException{
		List<String> trackURLList = new ArrayList<String>();

		// StringTokenizer skips the empty segments between consecutive '&' characters.
		StringTokenizer tokens = new StringTokenizer(trackURL,"&");
		while(tokens.hasMoreTokens()){
			String token = tokens.nextToken();
			int index = token.indexOf("=");
			// Only the part after the first '=' is kept and names are discarded, so
			// "u1=a%2Fb&u2=c" gives ["a/b", "c"]; segments with no '=' or beginning with '=' are
			// dropped.
			if(index > 0){
				//change url decode from UTF-8 encode
				String url = URLDecoder.decode(token.substring(index+1, token.length()), "UTF-8");
				trackURLList.add(url);
			}
		}
		return trackURLList;
	}	
	
	/**
	 * 解密
	 * @param old
	 * @return 原传输str
	 */
	public static String decrypt(String old){
		//加密密钥
		String key = "";
		//如果密文为空则提前返回一个空字符串
		if(old != null && !old.equals("")){
			String resultStr = "";
			try {
				byte[] keys =  key.getBytes("UTF-8");
				// Each pair of hex digits becomes one byte, which is XORed with the key bytes in
				// turn, cycling through the key by modulo; the bytes are then read as UTF-8.
				// Odd-length or non-hex input throws inside the try, and the method then returns
				// an empty string.
				byte[] results = new byte[old.length()/2];
				int mod   = keys.length;
				int keypos = 0;
				for (int i = 0; i < old.length(); i+=2) 
				{
					String tmp = old.substring(i, i+2);
					results[i/2] = (byte)(Integer.parseInt(tmp, 16) ^ keys[keypos++ % mod]);
				}
				resultStr = new String(results,"UTF-8");
			} catch (UnsupportedEncodingException e) {
			} catch (Exception e) {
			}
			return resultStr;
		}else{
			return "";
		}
		
	}
	/* 
	 * 加密 
	 * @param str 
	 * @return 加密后的结果 
	 */  
	public static String encrypt(String str){
		//加密密钥
		String key = "";
		StringBuilder sb = new StringBuilder();
		try {
			//将源字符串转化成字节数组
			byte[] origin = str.getBytes("UTF-8");
			byte[] keys =  key.getBytes("UTF-8");
			int mod   = keys.length;
	        // Each UTF-8 byte is XORed with the key byte at the same position modulo the key
	        // length; any exception, such as one from a null str, ends the work and returns the
	        // text appended so far.
	        for (int i = 0; i < origin.length; i ++) 
	        {
	        	//先与0xff再强类型化，避免byte类型的值为负值
	        	int v1 = origin[i] & 0xff;
	        	int v2 = keys[i % mod] & 0xff;
	        	sb.append(String.format("", v1 ^ v2));
	        }
		} catch (UnsupportedEncodingException e1) {
		} catch (Exception e1) {
		}
		return sb.toString();
	}
}
