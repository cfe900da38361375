/*
 * Singleton that keeps submitted FormRecord2 reports in memory and mirrors them to a private app
 * file after each change. add2 appends while the list is under the ReportConfig maximum, and
 * remove2 drops the oldest records; both hold the lock while editing and saving. The constructor
 * loads the file once, so the list survives restarts. The file holds a record count written with
 * writeInt, followed by that many serialized records, and load reads the same layout.
 */
package net.cyneza.ad.banner.form;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

import net.cyneza.ad.banner.service.BannerLog;
import net.cyneza.ad.banner.service.SdkConfig;

public class ReportCollector 
{
	private static final String logTag = "----->" == null ? "MyFormLogsCollector" : "----->";
	/**
	 * Ordered oldest first: add2 appends at the end, and remove2 takes records from index 0.
	 */
	private ArrayList<FormRecord2> reports = new ArrayList<FormRecord2>();
	
	private Object lock = new Object();
	private static ReportCollector instance = null;

	public final static synchronized ReportCollector getInstance() 
	{
		if (instance == null) 
		{
			instance = new ReportCollector();
		}

		return instance;
	}

	/**
	 * 添加一条记录
	 * 添加检查、保存到文件
	 */
	public boolean add2(FormRecord2 record) 
	{
		synchronized (lock) 
		{
			// With the cap at 50, a new record is refused while 50 records are already held.
			if (!(reports.size() < ReportConfig.getMaxSize())) 
			{
				return false;
			}
			
			// startTime must be non-null here, or getTime throws.
			BannerLog.logError(logTag, "[MyFormLogsCollector] add() report id= " + record.reportId + "startTime:" + record.startTime.getTime());

			if (reports.add(record)) 
			{
				try 
				{
					save();
					BannerLog.logError(logTag, "[MyFormLogsCollector] add() success, number =" + reports.size());
					return true;
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}

		return false;
	}

	/**
	 * 删除指定数量的记录
	 * 删除后保存更改
	 */
	public void remove2(int recordNumber) 
	{
		int actualRecordNumber = 0 ;
		
		synchronized (lock) 
		{
			if (reports.size()<=0||recordNumber<=0) 
			{
				return ;
			}
			
			actualRecordNumber = Math.min(reports.size(), recordNumber);
			BannerLog.logError(logTag, "[MyFormLogsCollector] remove(),recordNumber= " + actualRecordNumber);
			
			// Removing every record clears the list in one step. A smaller count is removed one by
			// one from the front, e.g. removing 3 of 5 leaves the two newest.
			if (actualRecordNumber != reports.size()) 
			{
				while (actualRecordNumber-- > 0) 
				{
					reports.remove(0);
				}
			}
			else
			{
				reports.clear();
			}
			
			try 
			{
				save();
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			BannerLog.logError(logTag, "[MyFormLogsCollector] remove(),left number= "+ reports.size());
		}
		
		return ;
	}

	/**
	 * Returns the collector's own list object, so changes made through it alter this collector's
	 * state.
	 */
	public ArrayList getReports() {
		return reports;
	}

	public int size() 
	{
		return reports.size();
	}
	
	private ReportCollector() 
	{
		try 
		{
			// Any exception from load, including a rethrown ClassNotFoundException, is printed
			// here. The collector then starts with whatever records were read before the failure.
			load();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	public void load() 
	{
		// The list is cleared first, so a reload replaces the in-memory records instead of adding
		// to them; a missing file then leaves the list empty.
		reports.clear();

		FileInputStream fis = null;
		ObjectInputStream ois = null;
		String fileName = getFileName();

		try {
			Context context=SdkConfig.getInstance().getAppContext();
			
			fis = context.openFileInput(fileName);
			ois = new ObjectInputStream(fis);
			
			int recordNumber = ois.readInt();
			for (int i = 0; i < recordNumber; ++i)
			{
				FormRecord2 record = (FormRecord2) ois.readObject();
				reports.add(record);
			}
			
			ois.close();
			fis.close();
			
		} catch (FileNotFoundException e) 
		{
		} catch (StreamCorruptedException e) 
		{
			e.printStackTrace();
		} catch (IOException e) 
		{
			e.printStackTrace();
		} catch (ClassNotFoundException e) 
		{
			// 不在此处理，原样抛给调用者
			throw ReportCollector.<RuntimeException>rethrowUnchecked(e);
		}
	}

	/**
	 * 保存报告文件
	 */
	public void save() 
	{
		String fileName = getFileName();

		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try 
		{	
			Context context=SdkConfig.getInstance().getAppContext();
			
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);

			// The count is written first because load reads exactly that many objects after it.
			oos.writeInt(reports.size());
			for (int i = 0; i < reports.size(); ++i)
			{
				if (reports.get(i) instanceof java.io.Serializable) 
				{
					oos.writeObject(reports.get(i));
				}
				else
				{
					oos.writeObject(null);
				}

			}
			

			oos.flush();
			oos.close();
			fos.close();
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
	}

	private final String getFileName() 
	{
		return "MyFormLogs.dat";
	}

	/**
	 * Throws the checked exception unchanged without declaring it. The cast to T is unchecked, and
	 * T is given as RuntimeException at the call site, so the compiler asks for no throws clause.
	 * The method never returns; its return type only lets callers write throw.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T 
	{
		throw (T) thrown;
	}
}
