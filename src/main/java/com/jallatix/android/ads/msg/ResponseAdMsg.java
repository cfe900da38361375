/*
 * Parses a binary ad response from an input stream into the fields of one message object, which
 * callers then read through the getters. fillByStream reads a protocol version byte and a status
 * byte, then a fixed sequence of little-endian ints and length-prefixed US-ASCII strings, using
 * readLittleEndianInt and readBytes for every multi-byte field. It stops early, leaving the
 * remaining fields at their defaults, when the version does not match or the status is zero. Read
 * failures are logged rather than thrown, so a partly read message keeps whatever fields were set
 * before the failure.
 */
package com.jallatix.android.ads.msg;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class ResponseAdMsg extends AbsMessageVO implements IResAdMsg {

	private byte statusID;

	private int adID;

	private byte adType;

	private String defaultHTML;

	private ActionType actionType;

	private String clickHTML;

	private String checkCode;

	private int landingWidth;

	private int landingHeight;

	private int intervalTime;
	
	private int trackType;

	private int trackTimeType;
	
	private int logoWight;
	
	private int logoHeight;
	
	private String logoURL;
	
	/**
	 * Builds the int with the first byte as least significant, for example bytes 01 02 00 00 give
	 * 0x0201, which is 513. The 0xFF masks undo the sign extension from readByte, and readByte
	 * throws EOFException if the stream ends before four bytes.
	 */
	private int readLittleEndianInt(DataInputStream inStream) throws IOException {
		int[] buf = new int[4];
		for (int i = 0; i < buf.length; i++) {
			buf[i] = inStream.readByte();
		}
		int result = ((buf[3] & 0xFF) << 24) | ((buf[2] & 0xFF) << 16) | ((buf[1] & 0xFF) << 8) | (buf[0] & 0xFF);
		return result;
	}

	/**
	 * Returns exactly length bytes, or throws if the stream ends first. A length of zero returns
	 * an empty array without reading. The buffer is capped at 4096 bytes, so a large declared
	 * length grows the output as data arrives and is not allocated all at once.
	 */
	private byte[] readBytes(DataInputStream inStream, int length) throws IOException {
		if (length < 0) {
			throw new IOException("Invalid length: " + length);
		}
		int chunkSize = Math.min(length, 4096);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = length;
		while (remaining > 0) {
			// A read may return fewer bytes than requested, so the loop continues until remaining
			// reaches zero.
			int n = inStream.read(chunk, 0, Math.min(remaining, chunk.length));
			if (n < 0) {
				throw new EOFException("Unexpected end of stream");
			}
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	public void fillByStream(InputStream inStream) {
		DataInputStream rawStream = null;
		try {
			JallaTixUtility.DebugLog("ResponseAD:","begion-------------------");
			// Reset first, so a version mismatch or a failure before the status byte is read
			// leaves the status at 0, the same value as the no-ad case.
			this.setStatusID((byte) 0);
			rawStream = new DataInputStream(inStream);

			this.setProtocolVersion(rawStream.readByte());
			// A mismatched version returns without reading any further fields.
			if (this.getProtocolVersion() != AbsMessageVO.CurrentVersion) {
				Log.v(" Unknown Version ", " Unknown Version  ");
				return;
			}
			JallaTixUtility.DebugLog("ResponseAD","ProtocolVersion: " + this.getProtocolVersion());
			
			this.setStatusID(rawStream.readByte());
			// A status of zero means there is nothing more to parse, so every ad field keeps its
			// previous or default value.
			if (this.getStatusID() == 0) {
				Log.v("ResponseAD","this time the ad don't need to refresh or server has no new ad for you");
				return;
			}
			JallaTixUtility.DebugLog("ResponseAD","StatusID: " + this.getStatusID());
			// The fields from here on must be read in exactly this order. Each read consumes the
			// bytes of the one before it, so adding or reordering a field shifts every field after
			// it.
			this.setAdID(readLittleEndianInt(rawStream));
			JallaTixUtility.DebugLog("ResponseAD","AdID: " + this.getAdID());
			this.setAdType(rawStream.readByte());
			JallaTixUtility.DebugLog("ResponseAdMsg","AdType: " + this.getAdType());
			int strLen = readLittleEndianInt(rawStream);
			byte[] defaultHTMLArr = readBytes(rawStream, strLen);
			this.setDefaultHTML(new String(defaultHTMLArr, "US-ASCII"));

			JallaTixUtility.DebugLog("ResponseAD","defaultHTML: " + this.getDefaultHTML());

			this.setActionType(new ActionType(rawStream.readByte()));
			strLen = readLittleEndianInt(rawStream);
			byte[] clickHTMLArr = readBytes(rawStream, strLen);
			this.setClickHTML(new String(clickHTMLArr, "US-ASCII"));
			JallaTixUtility.DebugLog("ResponseAD","clickHTML: " + this.getClickHTML());

			strLen = readLittleEndianInt(rawStream);
			byte[] checkCode = readBytes(rawStream, strLen);
			this.setCheckCode(new String(checkCode, "US-ASCII"));

			this.setLandingWidth(readLittleEndianInt(rawStream));
			this.setLandingHeight(readLittleEndianInt(rawStream));
			this.setIntervalTime(readLittleEndianInt(rawStream));
			// a length-prefixed string that is read and skipped
			strLen = readLittleEndianInt(rawStream);
			// A zero length skips the read, and the decoded string is discarded because only its
			// bytes have to be consumed.
			if (0 != strLen) {
				byte[] k = readBytes(rawStream, strLen);
				new String(k, "US-ASCII");
			}
			
			this.setTrackType(readLittleEndianInt(rawStream));
			this.setTrackTimeType(readLittleEndianInt(rawStream));
			this.setLogoWight(readLittleEndianInt(rawStream));
			this.setLogoHeight(readLittleEndianInt(rawStream));
			int lenlogoURL = readLittleEndianInt(rawStream);
			byte[] logoURLArr = readBytes(rawStream, lenlogoURL);
			this.setLogoURL(new String(logoURLArr, "US-ASCII"));
			JallaTixUtility.DebugLog("ResponseAD","logoURLArr: " + this.getLogoURL());
			JallaTixUtility.DebugLog("ResponseAD:","end-------------------");
		} catch (Throwable e) {
			Log.i("ResponseAdMsg Stream Error", e.getMessage(), e);
		}finally{
			// Closing the DataInputStream also closes the stream that the caller passed in.
			if (rawStream != null) {
				try {
					rawStream.close();
				} catch (Exception e) {
					JallaTixUtility.DebugLog("inStream Close Error", e.getMessage());
				}
			}
		}
		
	}

	public final int getLandingWidth() {
		return landingWidth;
	}

	public final void setLandingWidth(int landingWidth) {
		this.landingWidth = landingWidth;
	}

	public final int getLandingHeight() {
		return landingHeight;
	}

	public final void setLandingHeight(int landingHeight) {
		this.landingHeight = landingHeight;
	}

	public final int getIntervalTime() {
		return intervalTime;
	}

	public final void setIntervalTime(int intervalTime) {
		this.intervalTime = intervalTime;
	}

	public final byte getStatusID() {
		return statusID;
	}

	public final void setStatusID(byte statusID) {
		this.statusID = statusID;
	}

	public final int getAdID() {
		return adID;
	}

	public final void setAdID(int adID) {
		this.adID = adID;
	}

	public final byte getAdType() {
		return adType;
	}

	public final void setAdType(byte adType) {
		this.adType = adType;
	}

	/**
	 * Replaces null with an empty string on first access, so an unfilled message returns "" and
	 * not null. The checkCode, clickHTML and logoURL getters do the same.
	 */
	public final String getDefaultHTML() {
		if (defaultHTML == null) {
			defaultHTML = "";
		}
		return defaultHTML;
	}

	public final void setDefaultHTML(String defaultHTML) {
		this.defaultHTML = defaultHTML;
	}

	public final ActionType getActionType() {
		return actionType;
	}

	public final void setActionType(ActionType actionType) {
		this.actionType = actionType;
	}

	public final String getClickHTML() {
		if (clickHTML == null) {
			clickHTML = "";
		}
		return clickHTML;
	}

	public final void setClickHTML(String clickHTML) {
		this.clickHTML = clickHTML;
	}

	public final String getCheckCode() {
		if (this.checkCode == null) {
			this.checkCode = "";
		}
		return checkCode;
	}

	public final void setCheckCode(String checkCode) {
		this.checkCode = checkCode;
	}

	public final void setTrackType(int trackType) {
		this.trackType = trackType;
	}

	public final void setTrackTimeType(int ttrackTimeType) {
		this.trackTimeType = ttrackTimeType;
	}

	public int getLogoWight() {
		return logoWight;
	}

	public void setLogoWight(int logoWight) {
		this.logoWight = logoWight;
	}

	public int getLogoHeight() {
		return logoHeight;
	}

	public void setLogoHeight(int logoHeight) {
		this.logoHeight = logoHeight;
	}

	public String getLogoURL() {
		if (logoURL == null){
			logoURL = "";
		}
		return logoURL;
	}

	public void setLogoURL(String logoURL) {
		this.logoURL = logoURL;
	}

	public int getTrackType() {
		return trackType;
	}

	public int getTrackTimeType() {
		return trackTimeType;
	}
}
