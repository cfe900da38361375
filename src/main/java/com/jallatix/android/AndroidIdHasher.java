/*
 * Reads the device's ANDROID_ID setting and returns it as a 40-character lowercase SHA-1 hex
 * string, or null when the setting cannot be read or hashed.
 */
package com.jallatix.android;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;

class AndroidIdHasher
{
	public static String getHashedAndroidId(Context context)
	{
		String androidID = null;
		try
		{
			androidID = Settings.System.getString(context.getContentResolver(),
					Settings.System.ANDROID_ID);
		}
		catch(Exception e)
		{
			JallaTixLog.e(AndroidIdHasher.class, "" + e.getMessage());
			// After a logged failure the read is tried a second time; only a second failure makes
			// the method return null.
			try
			{
				androidID = Settings.System.getString(context.getContentResolver(),
						Settings.System.ANDROID_ID);
			}
			catch(Exception e1)
			{
				JallaTixLog.e(AndroidIdHasher.class, "" + e1.getMessage());
				return null;
			}
		}
		
		String result = sha1Hex(androidID);
		
		return result;
	}
	
	private static String sha1Hex(String data)
	{
		try
		{
			MessageDigest md;
			md = MessageDigest.getInstance("SHA-1");
			// ISO-8859-1 gives one byte per character, so data.length() equals the byte count. A
			// null id throws here, and the catch returns null.
			md.update(data.getBytes("iso-8859-1"), 0, data.length());
			byte[] sha1hash = md.digest();
			StringBuffer stringBuffer = new StringBuffer();
			for (int h = 0; h < sha1hash.length; h++)
			{
				int i = (sha1hash[h] >>> 4) & 0xf;
				// two passes: high nibble first, then low nibble
				int halves = 0;
				do
				{

					if ((i >= 0) && (i <= 9))
						stringBuffer.append((char)('0' + i));
					else
						stringBuffer.append((char)('a' + (i - 10)));
					
					i = sha1hash[h] & 0xf;
				} 
				while (halves++ <= 0);

			}

			return stringBuffer.toString();
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
