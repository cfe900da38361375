/*
 * Abstract serializable ad form holding the fields parsed from server JSON, plus timestamps and
 * show counters; each subclass supplies its type code, its own file name and its readiness test. A
 * form is filled by parseJson, downloads its pictures into app-private files through
 * cacheResources, and is stored whole by saveToFile. loadFromFile reads a stored copy back and
 * pulls its fields into this instance through copyFrom. isBetterThan ranks two forms by sequence,
 * expiry and show count so that a single form can be picked for display. create maps the type
 * codes 0, 1 and 2 to the subclasses whose getType returns the same code.
 */
package net.cyneza.ad.banner.form;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.Date;

import org.json.JSONObject;

import net.cyneza.ad.banner.util.BitmapUtil;
import net.cyneza.ad.banner.service.SdkConfig;

abstract public class Form implements Serializable {

	private static final long serialVersionUID = 1L;

	public void setFormId(String id) { formId = id; }
	public String getFormId() { return formId; }
	public abstract int getType();
    public abstract String getFileName();

    public abstract boolean isReady();

    /**
     * Only a type 1 form deletes its icon file here, and the literal text "null" in iconUrl counts
     * as having no icon.
     */
    public void deleteFiles() { 
    	if (getType() == 1) {
	    	if (iconUrl != null && iconUrl.length() > 0) {
	    		if (iconUrl.compareTo("null") == 0) 
	    			return ;
	    		
	    		Context ctx = SdkConfig.getInstance().getAppContext();
	    		ctx.deleteFile(resourceFileName());
	    	}
    	}
    }
    
    /**
     * For a type 1 form with a real iconUrl, downloads the bitmap and writes it as PNG under
     * resourceFileName. A failed download still returns true; only an exception while writing
     * returns false. Other types return true without doing any work.
     */
    public boolean cacheResources() { 
    	if (getType() == 1) {
	    	if (iconUrl != null && iconUrl.length() > 0) {
	    		if (iconUrl.compareTo("null") == 0) 
	    			return true;
	    		Bitmap bitmap = BitmapUtil.loadBitmap(iconUrl);
	    		if (null == bitmap) {
	    			return true;
	    		}
	    		
				try {
					Context ctx = SdkConfig.getInstance().getAppContext();
					FileOutputStream fos = ctx.openFileOutput(resourceFileName(), Context.MODE_PRIVATE);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
					fos.close();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}    		
	    	}
	    	return true;
    	}
    	return true;
    }

	/**
	 * optString yields "" for missing keys, so absent fields become empty strings. "name" wins
	 * over "title", and if neither key is present the old title is kept. Returns false only for a
	 * null object.
	 */
	public boolean parseJson(JSONObject jObj) {
		if (jObj == null) return false;
		formId = jObj.optString("id");
		if (jObj.has("name")) {
			title = jObj.optString("name");
		} else if (jObj.has("title")) {
			title = jObj.optString("title");
		}
		
		//subtitle
		try {
			subtitle = jObj.optString("subtitle");
		} catch (Exception e) {
		}
		
		clickEffect = jObj.optString("clickEffect");		
		
		try {
			packageName = jObj.optString("mcpaPackageName");
		} catch (Exception e) {}
		
		//icon
		try {
			iconUrl = jObj.optString("iconUrl");
		} catch (Exception e) {
		}

		int seconds = 0;
		// expireAt changes only when expireTime is positive, and it counts seconds from loadedAt.
		// For example, 600 gives loadedAt plus 600000 ms; otherwise the 30-minute default from
		// field initialisation stays.
		if ((seconds = jObj.optInt("expireTime")) > 0) {
			expireAt = new Date(loadedAt.getTime() + seconds * 1000);
		}
		return true;
	}

	/**
	 * Copies every base field; subclasses override this to copy their own fields after calling it.
	 */
	protected void copyFrom(Form form) {
		formId = form.formId;
		title = form.title;
		subtitle = form.subtitle ;
		clickEffect = form.clickEffect;
		packageName = form.packageName;
		iconUrl = form.iconUrl;
		createdAt = form.createdAt;
		loadedAt = form.loadedAt;
		expireAt = form.expireAt;
		showCount = form.showCount;
		sequence = form.sequence;
	}

	
	/**
	 * Serializes the whole object, subclass fields included. An IOException is only printed, so
	 * callers cannot tell whether the write succeeded.
	 */
	public void saveToFile() {
		String fileName = getFileName();
		
		try {
			FileOutputStream fos = SdkConfig.getInstance().getAppContext().openFileOutput(fileName, Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(this);
			oos.flush();
			oos.close();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The deserialized object is used only as a source for copyFrom. If reading fails, this
	 * instance keeps its current values, which may be just the id set by FormBucket.fromRecord.
	 */
	public void loadFromFile() {
		String fileName = getFileName();
		Context ctx = SdkConfig.getInstance().getAppContext();
		try {
			FileInputStream fis = ctx.openFileInput(fileName);
			ObjectInputStream ois = new ObjectInputStream(fis);
			Form form = (Form) ois.readObject();
			this.copyFrom(form);
			ois.close();
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Stores the next PersistentCounter value in sequence, which isBetterThan compares first.
	 */
	public void markShown() {
		++showCount;
		sequence = PersistentCounter.nextNumber();
	}

	/**
	 * True only once the current time is strictly later than expireAt.
	 */
	public boolean isExpired() {
		long now = (new Date(System.currentTimeMillis())).getTime();
		if (now > expireAt.getTime())
			return true;
		return false;
	}

	/**
	 * An unknown code yields null, which FormBucket.fromRecord treats as a record to skip.
	 */
	public static Form create(int type) {
		switch (type) {
		case 0:
			return new ImageForm();
		case 1:
			return new TextForm();
		case 2:
			return new WebForm();
		default:
			break;
		}
		return null;
	}

	
	/**
	 * Returns true when this form should be kept over the given one. A candidate that is not ready
	 * or has expired always loses. Otherwise the lower sequence wins; for example, a never-shown
	 * form at -1 beats one at 5. Then the lower getDay of expireAt wins, then the lower showCount,
	 * and a full tie returns true.
	 */
	public boolean isBetterThan(Form form) {
		if (!form.isReady()) {
			return true;
		}
		if (form.isExpired()) {
			return true;
		}

		if (sequence > form.sequence)
			return false;
		else if (sequence < form.sequence)
			return true;

		if (expireAt.getDay() > form.expireAt.getDay()) {
			return false;
		} else if (expireAt.getDay() < form.expireAt.getDay()) {
			return true;
		}

		if (showCount > form.showCount)
			return false;
		else if (showCount < form.showCount)
			return true;
		return true;
	}
	
	/**
	 * Depends on formId, so the id must be set before caching or deleting the icon.
	 */
	protected final String resourceFileName() {
		return "resource_icon_" + getFormId() + ".dat";
	}

	public String formId = "";
	public String title = "";
	public String subtitle = "";
	public String clickEffect = "";
	public String packageName = "";
	public String iconUrl = ""; 
	
	// stamp
	public Date createdAt = new Date(System.currentTimeMillis());
	public Date loadedAt = new Date(System.currentTimeMillis());
	/**
	 * 1000 * 60 * 30 = 1800000 ms, so expiry defaults to 30 minutes after construction.
	 */
	public Date expireAt = new Date(System.currentTimeMillis() + 1000 * 60 * 30);
	public int showCount = 0;
	/**
	 * Stays -1 until markShown runs, which lets never-shown forms rank ahead in isBetterThan.
	 */
	public int sequence = -1;

}
