/*
 * Text banner form with type code 1 that uses only the base fields and an optional icon. It is
 * ready when it has no icon URL, or once the icon file has been cached.
 */
package net.cyneza.ad.banner.form;

import android.content.Context;

import org.json.JSONObject;

import net.cyneza.ad.banner.service.BannerLog;
import net.cyneza.ad.banner.service.SdkConfig;

public class TextForm extends Form {

	private static final long serialVersionUID = 1L;

    public String getFileName() {
        return "form_" + getFormId() + ".dat" ;
    }

    @Override
	protected void copyFrom(Form form) {
		super.copyFrom(form);
	}

	public boolean parseJson(JSONObject jObj) {
		if (!super.parseJson(jObj)) {
			return false;
		}
		BannerLog.logError(TAG, "[MyFormElementText] parserL() ,formId:" + formId + " name:" + title);
		BannerLog.logError(TAG, "[MyFormElementText] parserL() subtitle= " + subtitle + " iconUrl=" + iconUrl);
		return true;
	}

	/**
	 * As type 1, the base call also deletes the icon file before the serialized form is removed.
	 */
	public void deleteFiles() {
		super.deleteFiles();
		SdkConfig.getInstance().getAppContext().deleteFile(this.getFileName());		   	
	}

	@Override
	public int getType() {
		return 1;
	}

	/**
	 * With an empty iconUrl the form is ready without any files; otherwise it must wait until
	 * cacheResources has written the icon.
	 */
	@Override
	public boolean isReady() {
		if (iconUrl != null && iconUrl.length() > 0) {
			Context ctx = SdkConfig.getInstance().getAppContext();
			return ctx.getFileStreamPath(textFileName()).isFile();
		}
		return true;
    }
    
	@Override
	public boolean cacheResources() { 
		return super.cacheResources();
	}
	

	/**
	 * Same name as resourceFileName, which is where Form.cacheResources writes the icon.
	 */
	public final String textFileName() {
		return resourceFileName();
	}

	private static final String TAG = "----->" == null ? "MyFormElementText" : "----->";
	
}
