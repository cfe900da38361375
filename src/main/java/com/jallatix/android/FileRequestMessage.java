package com.jallatix.android;

/**
 * Type 2 message: a download of url into filePath. The net module finishes it at once when the
 * file is already on disk, and otherwise merges it with every other message for the same url into
 * one PendingRequest, so one download serves them all.
 */
public abstract class FileRequestMessage extends JallaTixMessage {

	public String url;
	public String filePath;
	// carried unchanged from the message to its PendingRequest, for the caller's own use
	public Object extra;

	public FileRequestMessage() {
		super();
		messageType = 2;
	}
}
