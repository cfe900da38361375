/*
 * Reads a whole file into a string or replaces a file's content with a string, and neither method
 * lets an exception escape.
 */
package com.jallatix.android;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class JallaTixFileUtility {
	
	/**
	 * Reads in 1024-character chunks; any failure, including a missing file, returns null instead
	 * of throwing.
	 */
	public static String readStringFromFile(File file) {
		FileReader fr = null;
		try {
			fr = new FileReader(file);
			StringBuffer sb = new StringBuffer();
			char[] buffer = new char[1024];
			int nRead = 0;
			while((nRead = fr.read(buffer)) != -1) {
				sb.append(buffer, 0, nRead);
			}
			fr.close();
			
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Deletes and recreates the file so that only the new text remains; failures are ignored, so
	 * callers cannot tell whether the write happened.
	 */
	public static void writeStringToFile(File file, String line) {
		FileWriter fw = null;
		try {
			if(file.exists()) file.delete();
			file.createNewFile();
			fw = new FileWriter(file);
			fw.write(line);
			fw.close();
		} catch (Exception e) {
			
		}
	}
	
}
