package com.jallatix.android;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class JallaTixFileUtility {
	/**
	 * Returns null if the file cannot be opened or read, and an empty string for an empty file.
	 */
	public static String readStringFromFile(File file) {
		String result = null;
		FileReader reader = null;

		try {
			reader = new FileReader(file);
			StringBuffer tempBuffer = new StringBuffer();
			int readNum = 0;
			char[] readBuffer = new char[1024];
			while (-1 != (readNum = reader.read(readBuffer))) {
				// Append only readNum chars, since the last chunk usually fills the 1024-char
				// buffer only partly.
				tempBuffer.append(readBuffer, 0, readNum);
			}
			result = tempBuffer.toString();
		} catch (Exception e) {
			JallaTixLog.e(JallaTixFileUtility.class, "" + e.getMessage());
		}

		finally {
			// Close errors are ignored so that text already read is still returned.
			if (null != reader) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}

		return result;
	}

	/**
	 * Write string to file. If the file exists, it will be delete and rewrite.
	 * 
	 * @param file
	 * @param input
	 */
	public static void writeStringToFile(File file, String input) {
		FileWriter writer = null;

		try {
			if (file.exists()) {
				file.delete();
			}

			file.createNewFile();

			writer = new FileWriter(file);
			writer.write(input);
		} catch (Exception e) {
			JallaTixLog.e(JallaTixFileUtility.class, "" + e.getMessage());
		}

		finally {
			if (null != writer) {
				try {
					writer.close();
				} catch (IOException e2) {
				}
			}
		}
	}
}
