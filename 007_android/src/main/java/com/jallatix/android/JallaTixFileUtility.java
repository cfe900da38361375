package com.jallatix.android;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class JallaTixFileUtility {

	public static String readStringFromFile(File f) {
		String result = null;
		FileReader reader = null;
		try {
			reader = new FileReader(f);
			StringBuffer sb = new StringBuffer();
			char[] buf = new char[1024];
			int len = 0;
			while ((len = reader.read(buf)) != -1) {
				sb.append(buf, 0, len);
			}
			result = sb.toString();
		} catch (Exception e) {
			new StringBuilder().append(e.getMessage()).toString();
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
				}
		}
		return result;
	}


	public static void writeStringToFile(File f, String str) {
		FileWriter writer = null;
		try {
			if(f.exists())
				f.delete();
			f.createNewFile();
			writer = new FileWriter(f);
			writer.write(str);
		} catch (Exception e) {
			new StringBuilder().append(e.getMessage()).toString();
		} finally {
			if (writer != null)
				try {
					writer.close();
				} catch (IOException e) {

				}
		}
	}
}
