/*
 * Closed set of event codes, SHOW as 1 and CLICK as 2; the private constructor means only these
 * two instances exist, so identity comparison works.
 */
package com.jallatix.android.ads.msg;

public final class EventType {
	public final static EventType SHOW = new EventType((byte) 1);	
	public final static EventType CLICK = new EventType((byte) 2);

	private final byte value;

	public byte getValue() {
		return this.value;
	}

	private EventType(byte value) {
		this.value = value;
	}

	public String toString() {
		return Byte.toString(this.value);
	}
}
