/*
 * Request for one ad, serialised into a compact binary layout. It writes the protocol version
 * byte, the ad ID as a little-endian int and the ad size byte. Then come model type and system
 * version as length-prefixed ASCII, the network state byte, and publisher ID, machine ID and
 * keyword as length-prefixed ASCII. Every string getter except getPublisherID turns null into an
 * empty string, so an unset value encodes as a zero length.
 */
package com.jallatix.android.ads.msg;

import android.util.Log;

import com.jallatix.android.ads.AdOfSize;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class RequestAdMsg extends AbsMessageVO implements IReqAdMsg {
	private int adID;

	public final int getAdID() {
		return adID;
	}

	public final void setAdID(int adID) {
		this.adID = adID;
	}

	private AdOfSize adOfSize;

	public final AdOfSize getAdOfSize() {
		return adOfSize;
	}

	public final void setAdOfSize(AdOfSize adOfSize) {
		this.adOfSize = adOfSize;
	}

	private String modelType;

	public final String getModelType() {
		if (modelType == null) {
			modelType = "";
		}
		return modelType;
	}

	public final void setModelType(String modelType) {
		this.modelType = modelType;
	}

	private String systemVersion;

	public final String getSystemVersion() {
		if (systemVersion == null) {
			systemVersion = "";
		}
		return systemVersion;
	}

	public final void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}

	private byte networkState;

	public final byte getNetworkState() {
		return networkState;
	}

	public final void setNetworkState(byte networkState) {
		this.networkState = networkState;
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
		if (machineUniqueID == null) {
			machineUniqueID = "";
		}
		return machineUniqueID;
	}

	public final void setMachineUniqueID(String machineUniqueID) {
		this.machineUniqueID = machineUniqueID;
	}

	private String keyWord;

	public final String getKeyWord() {
		if (keyWord == null) {
			keyWord = "";
		}
		return keyWord;
	}

	public final void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	// 以小端字节序写入int
	private void writeInt(final DataOutputStream ostrm, int v) {

		// Least significant byte first, e.g. 258 is written 02 01 00 00; a write failure is logged
		// and swallowed, leaving the output short.
		byte b1, b2, b3, b4;

		b1 = (byte) v;
		b2 = (byte) (v >>> 8);
		b3 = (byte) (v >>> 16);
		b4 = (byte) (v >>> 24);

		try {
			ostrm.writeByte(b1);
			ostrm.writeByte(b2);
			ostrm.writeByte(b3);
			ostrm.writeByte(b4);
		} catch (IOException ioe) {
			Log.e("writeInt", ioe.getMessage(), ioe);
		}
	}

	public byte[] GetBinaryStream() {
		ByteArrayOutputStream bostrm = new ByteArrayOutputStream();
		DataOutputStream dostrm = null;
		try {
			dostrm = new DataOutputStream(bostrm);
			byte[] array;

			dostrm.writeByte(getProtocolVersion());
			writeInt(dostrm, this.getAdID());
			// adOfSize and publisherID have no null fallback, so both must be set before
			// serialising.
			dostrm.writeByte(this.getAdOfSize().getValue());

			// Each string becomes its ASCII bytes preceded by their count, e.g. model X1 writes 02
			// 00 00 00 then 58 31; characters outside ASCII are replaced.
			array = (this.getModelType().getBytes("US-ASCII"));
			writeInt(dostrm, array.length);
			dostrm.write(array);

			array = (this.getSystemVersion().getBytes("US-ASCII"));
			writeInt(dostrm, array.length);
			dostrm.write(array);

			dostrm.writeByte(this.getNetworkState());

			array = (this.getPublisherID().getBytes("US-ASCII"));
			writeInt(dostrm, array.length);
			dostrm.write(array);

			array = (this.getMachineUniqueID().getBytes("US-ASCII"));
			writeInt(dostrm, array.length);
			dostrm.write(array);

			array = (this.getKeyWord().getBytes("US-ASCII"));
			writeInt(dostrm, array.length);
			dostrm.write(array);

			dostrm.flush();

		} catch (IOException ioe) {
			// An IOException is logged and the bytes written so far are still returned.
			Log.e("Create Binary Stream Error", ioe
					.getMessage());
		} finally {
			if (dostrm != null) {
				try {
					dostrm.close();
				} catch (Exception x) {
					Log.e("GetBinaryStream",
							"Close Stream Error", x);
				}
			}
		}

		// Closing the data stream also closes the byte buffer, but its contents stay readable.
		return bostrm.toByteArray();
	}
}
