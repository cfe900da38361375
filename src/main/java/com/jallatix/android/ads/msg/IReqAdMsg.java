/*
 * Contract for messages that serialise themselves to request bytes.
 */
package com.jallatix.android.ads.msg;

public interface IReqAdMsg {
	byte[] GetBinaryStream();
}
