/*
 * Picture banner form with type code 0, which adds a picture URL to the base fields. It counts as
 * ready only once the picture has been downloaded into a private file by cacheResources. The form
 * itself is serialized under form_ plus its id, and the picture under resource_ plus its id.
 */
package net.cyneza.ad.banner.form;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

import net.cyneza.ad.banner.service.BannerLog;
import net.cyneza.ad.banner.util.BitmapUtil;
import net.cyneza.ad.banner.service.SdkConfig;

public class ImageForm extends Form {

	private static final long serialVersionUID = 1L;

	public String getFileName() {
		return "form_" + getFormId() + ".dat" ;
	}

    @Override
	protected void copyFrom(Form form) {
		super.copyFrom(form);
		// The cast requires the deserialized object read by loadFromFile to be an ImageForm.
		ImageForm imgForm = (ImageForm) form;
		imageUrl = imgForm.imageUrl;
	}

	/**
	 * A missing "bannerPicUrl" leaves imageUrl empty, so the form can never become ready.
	 */
	public boolean parseJson(JSONObject jObj) {
		if (!super.parseJson(jObj)) {
			return false;
		}
		imageUrl = jObj.optString("bannerPicUrl");
		return true;
	}

	/**
	 * The base call does nothing for type 0; this override removes the serialized form and the
	 * cached picture.
	 */
	public void deleteFiles() {
		super.deleteFiles();
		Context ctx = SdkConfig.getInstance().getAppContext();
		ctx.deleteFile(this.getFileName());
		ctx.deleteFile(this.imageFileName());
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public boolean isReady() {
		// Ready only when imageUrl is set and the picture file exists in app-private storage.
		if (imageUrl != null && imageUrl.length() > 0) {
	    	Context ctx = SdkConfig.getInstance().getAppContext();
	    	File file = ctx.getFileStreamPath(imageFileName());
	    	if (file.isFile())
	    		return true;
	    	return false;
		}
        return false;
    }
    
	/**
	 * The base call returns true for type 0. The picture is written as JPEG at quality 100, and an
	 * empty URL, a failed download or a write error all return false.
	 */
	@Override
	public boolean cacheResources() { 
		if (!super.cacheResources()) {
			return false;
		}
      if (imageUrl != null && imageUrl.length() > 0) {
      		BannerLog.logError(TAG, "[MyFormElementImage]loadResourceL() formId=" + this.getFormId() + " imageUrl=" + imageUrl);    	
      		Bitmap bitmap = BitmapUtil.loadBitmap(imageUrl);
      		if (null == bitmap) {
      			BannerLog.logError(TAG, "[MyFormElementImage]loadResourceL()  formId=" + this.getFormId() + " bitmap=null");
      			return false;
      		}
      		
			try {
				Context ctx = SdkConfig.getInstance().getAppContext();
				FileOutputStream fos = ctx.openFileOutput(imageFileName(), Context.MODE_PRIVATE);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				BannerLog.logDebug(TAG, "[MyFormElementImage]loadResourceL() formId=" + this.getFormId() + " failed:" + e);
				return false;
			}
      }
      return false;
	}
	
	
    /**
     * The "resource_" prefix differs from the "resource_icon_" prefix in resourceFileName, so the
     * picture and icon files do not collide.
     */
    public final String imageFileName() {
    	return "resource_" + this.getFormId() + ".dat";
    }
	

	private static final String TAG = "----->" == null ? "MyFormElementImage" : "----->";
	
	// data
	public String imageUrl = "";
}
