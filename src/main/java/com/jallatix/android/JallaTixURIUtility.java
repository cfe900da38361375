/*
 * Static helpers that split query strings, one into a name-to-decoded-value map and one into an
 * ordered list of decoded values, plus a reversible hex-and-XOR transform pair.
 */
package com.jallatix.android;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

abstract public class JallaTixURIUtility {

	/**
	 * Scans character by character: '=' closes a name and '&' stores the decoded value. So
	 * "a=1&b=2" gives a→1 and b→2, a repeated name keeps its last value, and a pair lacking '=' is
	 * stored under a null key. A trailing pair is kept only when its value is non-empty.
	 */
	public static HashMap<String, String> parserURIQuery(String query) {
		HashMap<String, String> map = new HashMap<String, String>();
		int i = 0;
		StringBuilder sb = new StringBuilder();
		char ch;
		String name = null;
		for (i = 0; i < query.length(); i++) {
			ch = query.charAt(i);
			switch (ch) {
			case '=':
				name = sb.toString();
				sb.delete(0, sb.length());
				break;
			case '&':
				map.put(name, URLDecoder.decode(sb.toString()));
				name = null;
				sb.delete(0, sb.length());
				break;
			default:
				sb.append(ch);
				break;
			}
		}
		if(sb.length() != 0 && name != null){
			map.put(name, URLDecoder.decode(sb.toString()));
		}
		return map;
	}
	
	public static List<String> parserTrackURL(String urlStringIn)
			throws UnsupportedEncodingException {
		List<String> list = new ArrayList<String>();
		StringTokenizer tokenizer = new StringTokenizer(urlStringIn, "&");
		while (tokenizer.hasMoreTokens()) {
			String url = tokenizer.nextToken();
			// Names are dropped and only the text after the first '=' is kept, so "u=a%26b&v=c"
			// gives [a&b, c]; tokens without '=', or starting with it, are skipped.
			int indexOfEqual = url.indexOf("=");
			if (indexOfEqual > 0) {
				list.add(URLDecoder.decode(url.substring(indexOfEqual + 1, url.length()),"UTF-8"));
			}
		}
		return list;
	}

	// Reverses encrypt: hex pairs XORed with the repeating key bytes.
	public static String decrypt(String Source)
	{
		String key = "";
		String retStr= "";
		if (Source == null || Source.equals("")) {
			return retStr;
		}
		try {
			byte[] bKey = key.getBytes("UTF-8");
			byte[] buf = new byte[Source.length()/2];
			
			for(int i = 0 , k = 0 ; i < Source.length() ; i += 2)
			{
				// Odd-length or non-hex input throws here, and the catch below then returns an
				// empty string.
				String tempbit = Source.substring(i, i+2);
				int c = Integer.parseInt(tempbit, 16);
				c = c ^ ((int)bKey[(k++)%bKey.length]);
				buf[i/2] = (byte)c;
			}
			retStr = new String(buf,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			retStr= "";
		} catch (Exception e) {
			retStr= "";
		}
		return retStr;
	}

	public static String encrypt(String Source)
	{
		String key = "";
		StringBuilder strBuilder = new StringBuilder();
		try{
			byte[] oraginBuffer = Source.getBytes("UTF-8");
			byte[] bKey = key.getBytes("UTF-8");
			for(int i = 0; i < oraginBuffer.length ; i++)
			{
				// Masking with 0xFF treats each byte as unsigned 0–255 before the XOR.
				strBuilder.append(String.format("", ((int)((oraginBuffer[i])&0x0FF))^(((int)bKey[i%bKey.length])&0x0FF)));
			}
		} catch (UnsupportedEncodingException e) {
		}catch (Exception e) {
		}
		return strBuilder.toString();
	}
	
}
