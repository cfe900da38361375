package net.cyneza.ad.banner;

/**
 * Stand-in for the SDK's key codec, which is not part of this build: it decodes nothing and hands
 * back the value it is given.
 */
class KeyDecoder {

	KeyDecoder(String key) {
	}

	String decode(String value) {
		return value;
	}
}
