/*
 * Base for binary message objects, adding a one-byte protocol version that defaults to 0 and that
 * RequestAdMsg writes first.
 */
package com.jallatix.android.ads.msg;

public abstract class AbsMessageVO extends AbsValueObject {
	
	protected static byte CurrentVersion = 0;

	private byte protocolVersion = 0;
	public byte getProtocolVersion() {
		return protocolVersion;
	}
	public void setProtocolVersion(byte protocolVersion) {
		this.protocolVersion = protocolVersion;
	}
}
