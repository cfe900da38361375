/*
 * Numeric action codes wrapped as objects: WEB is 1, AppStore 2 and Action_ClickToCall 3, and
 * toString prints the bare number.
 */
package com.jallatix.android.ads.msg;

public class ActionType {
	public final static ActionType WEB = new ActionType((byte)1);	
	public final static ActionType AppStore = new ActionType((byte)2);
	public final static ActionType Action_ClickToCall = new ActionType((byte)3);
	private byte value;
	public byte getValue(){
		return this.value;
	}
	public ActionType(byte value){
		this.value = value;
	}

	public String toString() {
		return Byte.toString(this.value);
	}

}
