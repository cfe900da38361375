/*
 * Contract for messages that render themselves as confirmation text.
 */
package com.jallatix.android.ads.msg;

public interface IConfirmAdMsg {
	String GetBinaryString();
}
