/*
 * Moves whole strings between files, assets and streams and swallows failures: the read methods
 * return null, and the write methods log or ignore errors instead of throwing.
 * readStringFromAssets passes its asset stream to readStreamToString, which closes it.
 * buildLocalConfigFilePath composes the config file location under the app data directory.
 */
package com.jallatix.android.agg.utils;

import android.content.Context;

import com.jallatix.android.JallaTixAppInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AdSageAggIOUtils {

	/**
	 * 从文件中读取String。
	 */
	public static String readStringFromFile(File file) {
		// Returns null for a null or missing file, and also when reading throws, because the catch
		// falls through to the final return.
		if (file != null && file.exists()) {
			FileReader reader = null;
			try {
				reader = new FileReader(file);
				StringBuffer stringBuffer = new StringBuffer();
				char[] buffer = new char[1024];
				int count = 0;
				while((count = reader.read(buffer)) != -1){
					stringBuffer.append(buffer, 0, count);
				}
				reader.close();
				return stringBuffer.toString();
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * 删除已有文件后重新创建并写入字符串，异常被忽略。
	 */
	public static void writeStringToFile(File file, String data) {
		// The old file is deleted and recreated before writing. Any failure, including a null file
		// or null data, is caught and ignored.
		FileWriter writer = null;
		try {
			if(file.exists()) {
				file.delete();
			}
			file.createNewFile();
			writer = new FileWriter(file);
			writer.write(data);
			writer.close();
		} catch (Exception e) {
		}
	}
	
	/**
	 * 向一个文件写入一个字符串，如果文件或文件夹不存在，则创建文件或文件夹。
	 * @param file 要写入的文件。
	 * @param str 要写入的字符串。
	 */
	public static void overwriteStringToFile(File file, String str) {
		// Empty input returns before the disk is touched, so an existing file keeps its old
		// content instead of being emptied.
		if (file == null || str == null || "".equals(str)) {
			AdSageAggLog.d("file == null || str == null || \"\".equals(str) return; @overwriteStringToFile");
			return;
		}
		
		// canWrite becomes true only when createNewFile reports that it created the file. The
		// branches cover an existing file, a missing file in an existing directory, and a
		// directory that mkdirs must create first.
		boolean canWrite = false;
		if (file.exists()) {
			file.delete();
			try {
				canWrite = file.createNewFile();
			} catch (IOException e) {
				canWrite = false;
				AdSageAggLog.d("文件存在，但创建新文件时发生IOException； @overwriteStringToFile");
			}
		}
		else {
			File parentDir = file.getParentFile(); // 获取父目录
			if (parentDir.exists()) {
				try{
					canWrite = file.createNewFile();
				} catch (IOException e) {
					canWrite = false;
					AdSageAggLog.d("目录存在，但创建新文件时发生IOException； @overwriteStringToFile");
				}
			} else {
				boolean isParentDirCreated = parentDir.mkdirs();
				if (isParentDirCreated) {
					try {
						canWrite = file.createNewFile();
					} catch (IOException e) {
						canWrite = false;
						AdSageAggLog.d("目录不存在，但创建新文件时发生IOException； @overwriteStringToFile");
					}
				} 
				else {
					canWrite = false;
					AdSageAggLog.d("目录不存在，创建目录失败； @overwriteStringToFile");
				}
			}
		}
		
		if (canWrite) {
			FileWriter fw = null;
			try {
				fw = new FileWriter(file);
				fw.write(str);
			} catch (IOException e) {
				AdSageAggLog.d("目录存在，写入文件时发生IOException； @overwriteStringToFile");
			}
			finally {
				if (fw != null) {
					try {
						fw.close();
					} catch (IOException e) {
						AdSageAggLog.d("写入文件正常，关闭输出流时发生IOException； @overwriteStringToFile");
					}
				}
				else {
					AdSageAggLog.d("输出流为null； @overwriteStringToFile");
				}
			}
		} else {
			AdSageAggLog.d("最终检测文件不存在，无写入操作； @overwriteStringToFile");
		}
	}
	
	/**
	 * 删除文件。
	 */
	public static boolean deleteFile(File file) {
		return file != null ? file.delete() : false;
	}
	
	/**
	 * 从在stream中读取string。
	 */
	public static String readStreamToString(InputStream stream){
		BufferedReader mReader = new BufferedReader(new InputStreamReader(stream), 8192);
        StringBuilder sBuilder = new StringBuilder();
        String sLine = null;
		
        try {
			// readLine drops each line terminator and a "\n" is added back, so "a\r\nb" becomes
			// "a\nb\n". An empty stream gives "".
			while((sLine = mReader.readLine()) != null) {
				sBuilder.append(sLine + "\n");
			}
		} catch (IOException e) {
			AdSageAggLog.i("从流中读取数据时发生异常 @readStreamToString");
			return null;
		}finally{
			// A return inside finally replaces the normal result, so a failed close yields null
			// even after a successful read.
			try {
				stream.close();
			} catch (IOException e) {
				AdSageAggLog.i("关闭流时发生异常 @readStreamToString");
				return null;
			}
		}
		return sBuilder.toString();

	}

    /**
     * The literals match ADSAGE_CONFIG_DIR and ADSAGE_AD_CONFIG_FILE, giving <data
     * dir>/adsage_agg_config/adsage_agg.config.
     */
    public static String buildLocalConfigFilePath() {
		StringBuilder sb = new StringBuilder();
		sb.append(AdSageAggUtils.nvl(JallaTixAppInfo.packageDataDir));
		sb.append("/");
		sb.append("adsage_agg_config");
		sb.append("/");
		sb.append("adsage_agg.config");
		return sb.toString();
	}
    
	public static String readStringFromAssets(Context context, String fileName) {
		if (context == null) {
			return null;
		}
		
		String resultString = null;
		InputStream is = null;
		try{
			is = context.getAssets().open(fileName);
			resultString = readStreamToString(is);
		}catch(IOException e){}
		
		return resultString;
	}

}
