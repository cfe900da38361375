/*
 * Record describing an installed app. It is written and read field by field through BinaryRecord
 * helpers, in a fixed order: id, name, package, install time, install count, last-used time, usage
 * count.
 */
package net.cyneza.ad.banner.installed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Date;

import net.cyneza.ad.banner.data.BinaryRecord;

public class InstalledAppDesc extends BinaryRecord 
{
	private static final String logTag = "----->" == null ? "MyInstalledAppDesc" : "----->";
    
	public String appId = "";
	public String appName;
    public String packageName;
    public Date installTime;
    public Integer installCount = 0;
    public Date lastUsedTime;
    public Integer usageCount = 0;
	
	public InstalledAppDesc(String appName, String packageName, String appId) 
	{
		
		this.appId = appId;
		this.appName = appName;
		this.packageName = packageName;
	}
	
	public InstalledAppDesc() {
		
	}
	
	/**
	 * read must take the fields in exactly this order. Adding or moving a field changes the stream
	 * layout, and files written with the old layout then read wrongly.
	 */
	public void write(File file, DataOutputStream output) throws IOException 
	{
		this.writeString(output, appId);
		this.writeString(output, appName);
		this.writeString(output, packageName);
		this.writeDate(output, installTime);
		this.writeInteger(output, installCount);
		this.writeDate(output, lastUsedTime);
		this.writeInteger(output, usageCount);
	}

	public void read(File file, DataInputStream input) throws IOException 
	{
		appId = this.readString(input);
		appName = this.readString(input);
		packageName = this.readString(input);
		installTime = this.readDate(input);
		installCount = this.readInteger(input);
		lastUsedTime = this.readDate(input);
		usageCount = this.readInteger(input);
	}
	
	@Override
	public boolean equals(Object obj) 
	{
		// Equality goes by app name alone, ignoring case, so two entries with different packages
		// but the same name count as equal. A null name on either side never matches, not even
		// when an object is compared with itself.
		InstalledAppDesc t = (InstalledAppDesc) obj;
		if (appName != null && t.appName != null) 
		{
			return appName.equalsIgnoreCase(t.appName);
		} else 
		{
			return false;
		}
	}
}
