/*
 * Static helpers that parse URL query strings and apply a repeating-key XOR to strings, with no
 * shared state between them. parserURIQuery turns a query into a key/value map with decoded
 * values, and parserTrackURL collects the decoded values of &-separated pairs into a list. decrypt
 * reads hex text, XORs it with cycling key bytes and decodes UTF-8, while encrypt XORs the UTF-8
 * bytes of its input the same way.
 */
package com.jallatix.android;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

public abstract class JallaTixURIUtility {

	/**
	 * Scans one character at a time: '=' ends the key and '&' ends the pair, so "a=1&b=x%20y"
	 * gives a→"1" and b→"x y". A pair without '=' is stored under a null key, and a last pair with
	 * an empty value is dropped.
	 */
	public static HashMap<String, String> parserURIQuery(String uriQuery) {
		HashMap<String, String> resultMap = new HashMap<String, String>();
		// one buffer collects the key first, then the value
		StringBuilder value = new StringBuilder();
		String nowKey = null;
		for (int i = 0; i < uriQuery.length(); i++) {
			char c = uriQuery.charAt(i);
			switch (c) {
			case '&':
				resultMap.put(nowKey, URLDecoder.decode(value.toString()));
				nowKey = null;
				value.delete(0, value.length());
				break;
			case '=':
				nowKey = value.toString();
				value.delete(0, value.length());
				break;
			default:
				value.append(c);
				break;
			}
		}
		// The loop stores a pair only when it meets '&', so the final pair needs this separate
		// check.
		if (value.length() != 0 && nowKey != null) {
			resultMap.put(nowKey, URLDecoder.decode(value.toString()));
		}
		return resultMap;
	}

	/**
	 * Keeps the decoded text after the first '=' of each &-separated token and skips tokens where
	 * '=' is missing or first, so "u=a%2Fb&=x&y" yields ["a/b"].
	 */
	public static List<String> parserTrackURL(String uris)
			throws UnsupportedEncodingException {
		List<String> uriList = new ArrayList<String>();
		StringTokenizer tokenizer = new StringTokenizer(uris, "&");
		while (tokenizer.hasMoreTokens()) {
			String urit = tokenizer.nextToken();
			int equalSign = urit.indexOf("=");
			if (equalSign > 0) {
				uriList.add(URLDecoder.decode(
						urit.substring(equalSign + 1, urit.length()), "UTF-8"));
			}
		}
		return uriList;
	}

	/**
	 * Reads the input as pairs of hex digits and XORs each byte with the key byte at the same
	 * index modulo the key length. Null or empty input returns "", and an odd length or a non-hex
	 * pair is caught and also returns "".
	 */
	public static String decrypt(String str) {
		String resultString = "";
		String password="";
		
		if (str == null || str.equals("")) {
			return "";
		}

		try {
			byte[] keyByte = password.getBytes("UTF-8");
			byte[] dataByte = new byte[str.length() / 2];
			for (int i = 0, j = 0; i < str.length(); i += 2) {
				String b = str.substring(i, i + 2);
				int c = Integer.parseInt(b, 16);
				byte temp = (byte) (c ^ (keyByte[j++ % keyByte.length]));
				dataByte[i / 2] = temp;
			}
			resultString = new String(dataByte, "UTF-8");
		} catch (UnsupportedEncodingException e2) {
			resultString = "";
		} catch (Exception e) {
			resultString = "";
		}

		return resultString;
	}

	public static String encrypt(String str) {
		StringBuilder sb = new StringBuilder();
		String key_string="";
		try {
			byte[] cryptByte = str.getBytes("UTF-8");
			byte[] keyByte = key_string.getBytes("UTF-8");
			for (int i = 0; i < cryptByte.length; i++) {
				byte tb1 = cryptByte[i];
				byte tb2 = keyByte[i % keyByte.length];
				// Both bytes are masked to 0..255 before the XOR so that negative bytes become
				// non-negative ints.
				int itb1 = tb1 & 0xFF;
				int itb2 = tb2 & 0xFF;
				int temp = itb1 ^ itb2;
				sb.append(String.format("", temp));
			}
		} catch (UnsupportedEncodingException e) {
		} catch (Exception e) {
		}

		return sb.toString();
	}
}
