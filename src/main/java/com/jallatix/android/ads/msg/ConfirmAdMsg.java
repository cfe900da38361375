/*
 * Confirmation for an ad show or click event, rendered as a dash-separated path plus query text
 * instead of bytes. The event code, check code, ad ID and publisher ID are joined with dashes, and
 * the machine ID is URL-encoded into the m parameter.
 */
package com.jallatix.android.ads.msg;

import java.net.URLEncoder;

public final class ConfirmAdMsg extends AbsMessageVO implements IConfirmAdMsg {

	private EventType eventType = EventType.SHOW;
	public final EventType getEventType() {
		return this.eventType;
	}
	public final void setEventType(EventType eventType) {
		this.eventType = eventType;
	}

	private String publisherID;
	public final String getPublisherID() {
		return publisherID;
	}
	public final void setPublisherID(String publisherID) {
		this.publisherID = publisherID;
	}

	private String machineUniqueID;
	public final String getMachineUniqueID() {
		return machineUniqueID;
	}
	public final void setMachineUniqueID(String machineUniqueID) {
		this.machineUniqueID = machineUniqueID;
	}

	private int adID;
	public final int getAdID() {
		return adID;
	}
	public final void setAdID(int adID) {
		this.adID = adID;
	}

	private String checkCode;
	public final String getCheckCode(){
		// A null check code is replaced by an empty string and stored, so it appears as an empty
		// segment between dashes.
		if(checkCode == null){
			checkCode = "";
		}
		return checkCode;
	}
	public final void setCheckCode(String checkCode){
		this.checkCode = checkCode;
	}
	
	/**
	 * Example: SHOW, no check code, ad 42, publisher p1 and machine ID "a b" give
	 * 1--42-p1-x.gif?m=a+b.
	 */
	public String GetBinaryString() {
		StringBuilder strb = new StringBuilder();
		strb.append(this.getEventType().getValue()).append("-")
		.append(this.getCheckCode()).append("-").append(this.getAdID())
		.append("-").append(this.getPublisherID()).append("-x.gif?m=");
		// If encoding throws, the failure is swallowed and the text ends at m=.
		try {
			strb.append(URLEncoder.encode(this.getMachineUniqueID(),
					"US-ASCII"));
		} catch (Exception e) {
		}
	
		return strb.toString();
	}

}
