/*
 * Keeps a list of InstalledAppDesc entries in a binary file in FileUtils' temp directory. add
 * reads the whole file, skips an entry whose name already appears (see InstalledAppDesc.equals),
 * then appends the new entry and rewrites the whole file. The file holds an int count followed by
 * that many records in InstalledAppDesc's field order. A static lock shared by all instances
 * guards the load and save steps.
 */
package net.cyneza.ad.banner.installed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

import net.cyneza.ad.banner.service.FileUtils;

public class InstalledAppStore 
{
	private static Object lock = new Object();
	
	public boolean add(InstalledAppDesc installedAppDesc) 
	{
		// A null result means there is no file, the file lists no records, or reading failed; each
		// case is treated as an empty list. After a read failure, the next save rewrites the file
		// with only the new entry.
		ArrayList<InstalledAppDesc> installedList = (ArrayList<InstalledAppDesc>) loadAll();

		if (installedList == null) 
		{
			installedList = new ArrayList<InstalledAppDesc>();
		}

		if (contains(installedList, installedAppDesc)) 
		{
			return false;
		}
		else
		{
			synchronized (lock) 
			{
				installedList.add(installedAppDesc);

				try 
				{ 
					saveAll(installedList);
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}

		// Returns true even when saving failed, because saveAll reports errors only by printing
		// them.
		return true;
	}
	
	private boolean contains(List<InstalledAppDesc> appList, InstalledAppDesc desc) 
	{
		if (appList == null || appList.size() == 0) 
		{
			return false;
		}
		
		for (InstalledAppDesc d : appList) 
		{
			if (d.equals(desc)) 
			{
				return true;
			}	
		}
		
		return false;
	}
	
	private ArrayList<InstalledAppDesc> loadAll() 
	{
		synchronized (lock) 
		{
			try {
				return load();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}
	}
	
	
	private ArrayList<InstalledAppDesc> load() 
	{
		File file = getFile();
		// A missing file returns null rather than an empty list.
		if (!file.exists()) 
		{
			return null;
		}
		
		try 
		{
			ArrayList<InstalledAppDesc> appList = null;
			
			FileInputStream fis = new FileInputStream(file);
			DataInputStream dis = new DataInputStream(fis);
			
			int count = dis.readInt();
			for (int i = 0; i < count; ++i)
			{
				InstalledAppDesc appDesc = new InstalledAppDesc();
				appDesc.read(file, dis);
				
				// The list is created lazily, so a file with a count of 0 also yields null.
				if (appList == null) 
				{
					appList = new ArrayList<InstalledAppDesc>();
				}
				
				appList.add(appDesc);
			}
			
			dis.close();
			fis.close();
			
			return appList;
		}
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} catch (StreamCorruptedException e) 
		{
			e.printStackTrace();
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	
	private void saveAll(List<InstalledAppDesc> appList)
	{
		  try{
			     File file = getFile();
			     // An existing file is deleted before the rewrite, so the new file holds only what
			     // appList contains.
			     if (file.exists()) 
			     {
					file.delete();
				 }
			     
			     FileOutputStream fos = new FileOutputStream(file);
			     DataOutputStream dos = new DataOutputStream(fos);
			     
			     int recordNumber = appList.size();
			     // The count goes first so that load knows how many records follow.
			     dos.writeInt(recordNumber);
			     
			     for (int i = 0; i < recordNumber; ++i) 
			     {
					appList.get(i).write(file, dos);
				 }
			     
			     dos.flush();
			     dos.close();
			     fos.close();
			     
			  }catch (IOException e) 
			  {
					
					e.printStackTrace();
			  }
	}
	
	private final String getFileName() 
	{
		return "MyInstalledAppMgr_1.dat";
	}
	
	private File getFile() 
	{
		return new File(FileUtils.getTempDir(), getFileName());
	}
}
