/*
 * Counter kept in a private app file. Each nextNumber call loads the stored count, adds one,
 * writes the object back and returns the new value. The static method is synchronized so that
 * callers in this process do not read the same stored value. A fresh instance is built on every
 * call, so the file is the only state shared between calls.
 */
package net.cyneza.ad.banner.form;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;

import net.cyneza.ad.banner.service.SdkConfig;

public class PersistentCounter implements Serializable 
{
	private static final long serialVersionUID = 1L;

	private int count;
	/**
	 * Because the field is transient, the name is not written. A deserialized copy has no name,
	 * which is why load copies only count into this instance.
	 */
	private transient String fileName = "MyNumerator.dat";

	public static synchronized int nextNumber() 
	{
		PersistentCounter numerator = new PersistentCounter();
		
		int ret = numerator.increment();
		numerator.save();
		return ret;
	}

	private PersistentCounter() 
	{
		this.count = 0;
		this.load();
	}

	private int increment() 
	{
		return ++this.count;
	}

	private void save() 
	{
	
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try 
		{
			
			Context context=SdkConfig.getInstance().getAppContext();
			
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);

			oos.writeObject(this);

			oos.flush();
			oos.close();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void load() 
	{
		FileInputStream fis = null;
		ObjectInputStream ois = null;

		try 
		{	
			Context context=SdkConfig.getInstance().getAppContext();
			
			fis = context.openFileInput(fileName);
			ois = new ObjectInputStream(fis);
			// When the file does not exist yet, count stays 0, so the first number returned is 1.
			this.copyFrom((PersistentCounter) ois.readObject());

			ois.close();
			fis.close();
		} catch (FileNotFoundException e) {
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void copyFrom(PersistentCounter n) 
	{
		this.count = n.count;
	}
}
