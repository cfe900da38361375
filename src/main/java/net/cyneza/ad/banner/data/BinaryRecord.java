package net.cyneza.ad.banner.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * A record kept in a binary file. Each value is written with a leading flag, so null values read
 * back as null.
 */
public abstract class BinaryRecord {

	public abstract void write(File file, DataOutputStream output) throws IOException;

	public abstract void read(File file, DataInputStream input) throws IOException;

	protected void writeString(DataOutputStream output, String value) throws IOException {
		output.writeBoolean(value != null);
		if (value != null) {
			output.writeUTF(value);
		}
	}

	protected void writeDate(DataOutputStream output, Date value) throws IOException {
		output.writeBoolean(value != null);
		if (value != null) {
			output.writeLong(value.getTime());
		}
	}

	protected void writeInteger(DataOutputStream output, Integer value) throws IOException {
		output.writeBoolean(value != null);
		if (value != null) {
			output.writeInt(value.intValue());
		}
	}

	protected String readString(DataInputStream input) throws IOException {
		return input.readBoolean() ? input.readUTF() : null;
	}

	protected Date readDate(DataInputStream input) throws IOException {
		return input.readBoolean() ? new Date(input.readLong()) : null;
	}

	protected Integer readInteger(DataInputStream input) throws IOException {
		return input.readBoolean() ? Integer.valueOf(input.readInt()) : null;
	}
}
