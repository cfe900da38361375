/*
 * Appends tagged, timestamped messages to log_banner.txt in the directory given by
 * UrlBuilder.getEntry13Url. This happens only when external storage is mounted and a debug.dat
 * file exists there at first use. All three log levels share the same path and output format. The
 * storage and file check runs once, and later calls reuse the cached debugEnabled, so adding or
 * removing debug.dat afterwards has no effect until these fields are reset or the process
 * restarts.
 */
package net.cyneza.ad.banner.service;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import net.cyneza.ad.banner.request.UrlBuilder;

public final class BannerLog {
	
	public static boolean debugEnabled = false;
	public static boolean fileChecked = false;

	private BannerLog() {
	}

	private static String joinMessage(String tag, String message) {
		StringBuilder sb = new StringBuilder();
		sb.append(tag).append(" - ").append(message);
		return sb.toString();
	}
	
	public static void logDebug(String tag, String msg){
		msg = joinMessage(tag,msg);
		writeLogFile(msg);
	}

	public static void logInfo(String tag, String msg){
		msg = joinMessage(tag,msg);
		writeLogFile(msg);
	}

	public static void logError(String tag, String msg){
		msg = joinMessage(tag,msg);
		writeLogFile(msg);
	}



	private static void writeLogFile(String msg){
		if (!fileChecked){
			fileChecked = true;
			// If storage is not mounted, the check is still marked done, so logging stays off
			// unless debugEnabled is set directly.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				return;
			}
			debugEnabled = hasDebugFile();
		}
		if (!debugEnabled) return;
		try {
			String pathName=UrlBuilder.getEntry13Url();
			String fileName="log_banner.txt";//希望是txt文件格式
			File path=new File(pathName);
			// The path is joined by plain concatenation, so getEntry13Url must end with a
			// separator.
			File file =new File(pathName+fileName);
			if(!path.exists()){
				// mkdir creates only the last directory level. If a parent is missing, the file
				// operations below throw into the catch and nothing is written.
				path.mkdir();
			}
			if(!file.exists()){
				file.createNewFile();
			}else if (file.length() > 1048576) {
				file.delete();
				file.createNewFile();
			}
			FileOutputStream fs =new FileOutputStream(file, true);
			Date d = new Date();
			StringBuilder sb = new StringBuilder();
			sb.append(d.toLocaleString());
			sb.append("   ");
			sb.append(msg).append("\r\n");
			fs.write(sb.toString().getBytes());
			fs.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static boolean hasDebugFile(){
		String pathName=UrlBuilder.getEntry13Url();
		String fileName="debug.dat";
		File file = new File(pathName+fileName);
		return file.exists();
	}

	
}
