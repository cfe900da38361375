/*
 * Static file helpers: a lowercase-hex MD5 of a file, reading or writing a whole file as text, and
 * a byte copy. The download manager uses the MD5 to compare a downloaded APK with an installed
 * one. Every helper swallows errors, so failure shows only as a null result or as nothing being
 * done.
 */
package com.jallatix.android;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class JallaTixFileUtility {
	/**
	 * One digest is shared by all calls and created on first use; digest() resets it after each
	 * hash. It stays null if MD5 is unavailable, and the resulting exception in getFileMD5String
	 * makes it return null.
	 */
	private static MessageDigest md5Digest = null;
	private static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	

	private static MessageDigest getMessageDigest() {
		if (md5Digest == null) {
			try {
				md5Digest = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		return md5Digest;
	}

	public static String getFileMD5String(String absolutePath) {
		File file = new File(absolutePath);
		return getFileMD5String(file);
	}

	public static String getFileMD5String(File file) {
		String s = null;
		FileInputStream in = null;
		FileChannel ch = null;
		try {
			in = new FileInputStream(file);
			ch = in.getChannel();
			// Maps the whole file read-only, so the digest covers exactly file.length() bytes.
			MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY,
					0, file.length());
			MessageDigest messagedigest = getMessageDigest();
			messagedigest.update(byteBuffer);
			byte[] bytes = messagedigest.digest();
			s = toHexString(bytes, 0, bytes.length);
		} catch (Exception e) {
			Logger.logError(JallaTixFileUtility.class, "getFileMD5String", e);
		} finally {
			if (ch != null) {
				try {
					ch.close();
				} catch (IOException e) {
				}
			}

			if (in != null) {
				try {
					in.close();
				} catch (IOException ex) {
				}
			}
		}
		return s;
	}

	/**
	 * Writes two lowercase characters per byte, high nibble first. The byte 0x3F becomes "3f".
	 * Masking before the shift stops sign extension, so the byte -1 still gives "ff". A 16-byte
	 * MD5 becomes 32 characters.
	 */
	private static String toHexString(byte abyte0[], int i, int j) {
		char ac[] = new char[j * 2];
		int k = 0;
		for (int l = i; l < i + j; l++) {
			byte byte0 = abyte0[l];
			ac[k++] = hexDigits[(byte0 & 0xf0) >> 4];
			ac[k++] = hexDigits[byte0 & 0xf];
		}
		return new String(ac);
	}

	/**
	 * Returns null on any error; FileReader decodes with the platform default charset.
	 */
	public static String readStringFromFile(File file) {
		String res = null;
		FileReader fr = null;
		try {
			fr = new FileReader(file);
			StringBuffer sbRead = new StringBuffer();
			char[] chBuf = new char[1024];
			int len = 0;
			while ((len = fr.read(chBuf)) != -1) {
				sbRead.append(chBuf, 0, len);
			}
			res = sbRead.toString();
		} catch (Exception e) {
		} finally {
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
				}
			}
		}
		return res;
	}

	/**
	 * Deleting and recreating the file replaces its content entirely; errors are ignored.
	 */
	public static void writeStringToFile(File file, String content) {
		FileWriter fw = null;
		try {
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			fw = new FileWriter(file);
			fw.write(content);
		} catch (Exception e) {
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Does nothing if the source is missing; an existing destination is overwritten. If an error
	 * occurs mid-copy, the bytes already written remain.
	 */
	public static void copyFile(String oldPath, String newPath) {
		InputStream inStream = null; // 读入原文件
		FileOutputStream fs = null;
		try {
			File oldLocation = new File(oldPath);
			if (oldLocation.exists()) { // 文件存在时
				inStream = new FileInputStream(oldPath);
				fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1024*4];
				int length;
				while ((length = inStream.read(buffer)) != -1) {
					fs.write(buffer, 0, length);
				}
				fs.flush();
			}
		} catch (Exception e) {
			
		} finally {
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException e) {
				}
			}
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
