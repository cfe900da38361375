package net.cyneza.ad.banner.service;

/**
 * Stand-in for the SDK's string codec, which is not part of this build: it decodes nothing and
 * hands back the value it is given, so the addresses of request.EndpointTable stay encoded and the
 * requests that need them fail on their error paths.
 */
public class StringDecoder {

	public StringDecoder(String key) {
	}

	public String decode(String value) {
		return value;
	}
}
