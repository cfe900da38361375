package net.cyneza.ad.banner.request;

import net.cyneza.ad.banner.service.StringDecoder;

/**
 * Helper class that decodes the entries of {@link EndpointTable}; most results
 * are prefixed with the decoded base entry.
 */
public class UrlBuilder {

	/**
	 * Builds a fresh decoder per call; every prefixed getter calls this again, so each prefixed
	 * result decodes row 0 once more.
	 */
	public static String getBaseUrl() {
		String key = EndpointTable.getEntry0Key();
		StringDecoder decoder = new StringDecoder(key);
		return decoder.decode(EndpointTable.getEntry0Value());
	}

	public static String getEntry1Url() {
		String key = EndpointTable.getEntry1Key();
		StringDecoder decoder = new StringDecoder(key);
		// The result is the decoded base followed directly by the decoded suffix, with no
		// separator added here.
		return getBaseUrl() + decoder.decode(EndpointTable.getEntry1Value());
	}

	public static String getEntry2Url() {
		String key = EndpointTable.getEntry2Key();
		StringDecoder decoder = new StringDecoder(key);
		return getBaseUrl() + decoder.decode(EndpointTable.getEntry2Value());
	}

	public static String getEntry3Url() {
		String key = EndpointTable.getEntry3Key();
		StringDecoder decoder = new StringDecoder(key);
		return getBaseUrl() + decoder.decode(EndpointTable.getEntry3Value());
	}

	public static String getEntry4Url() {
		String key = EndpointTable.getEntry4Key();
		StringDecoder decoder = new StringDecoder(key);
		return getBaseUrl() + decoder.decode(EndpointTable.getEntry4Value());
	}

	public static String getEntry5Url() {
		String key = EndpointTable.getEntry5Key();
		StringDecoder decoder = new StringDecoder(key);
		return getBaseUrl() + decoder.decode(EndpointTable.getEntry5Value());
	}

	public static String getEntry6Url() {
		String key = EndpointTable.getEntry6Key();
		StringDecoder decoder = new StringDecoder(key);
		return getBaseUrl() + decoder.decode(EndpointTable.getEntry6Value());
	}

	public static String getEntry11Url() {
		String key = EndpointTable.getEntry11Key();
		StringDecoder decoder = new StringDecoder(key);
		return getBaseUrl() + decoder.decode(EndpointTable.getEntry11Value());
	}

	public static String getEntry12Url() {
		String key = EndpointTable.getEntry12Key();
		StringDecoder decoder = new StringDecoder(key);
		return getBaseUrl() + decoder.decode(EndpointTable.getEntry12Value());
	}

	// Decoded without the base prefix.
	public static String getEntry13Url() {
		String key = EndpointTable.getEntry13Key();
		StringDecoder decoder = new StringDecoder(key);
		return decoder.decode(EndpointTable.getEntry13Value());
	}

	/**
	 * Any key/value mismatch between rows would decode with the wrong key; each getter must pair
	 * the key and value of the same row.
	 */
	public static String getEntry14Url() {
		String key = EndpointTable.getEntry14Key();
		StringDecoder decoder = new StringDecoder(key);
		return getBaseUrl() + decoder.decode(EndpointTable.getEntry14Value());
	}
}
