/*
 * Exposes adapter version 103, the value JallaTixAdapter also declares and logs.
 */
package com.adsmogo.adapters.sdk;

public class JallaTixVersion {
	public static final int versionCode =103;
}
