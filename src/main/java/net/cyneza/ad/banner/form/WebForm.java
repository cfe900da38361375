/*
 * Web view banner form with type code 2. It adds a page URL to the base fields, is always ready,
 * and needs no cached files beyond the base class.
 */
package net.cyneza.ad.banner.form;

import org.json.JSONObject;

import net.cyneza.ad.banner.request.ApiRequest;
import net.cyneza.ad.banner.service.SdkConfig;

public class WebForm extends Form {

	private static final long serialVersionUID = 1L;

	public String getFileName() {
        return "form_" + getFormId() + ".dat" ;
    }
    
    /**
     * Appends "?" and the common query from ApiRequest directly to webUrl.
     */
    public String buildUrl() {
         String url = webUrl;
         url += "?";
         url += ApiRequest.buildCommonQuery(SdkConfig.getInstance().getAppContext(), null);
         return url;
    }
    
	@Override
	protected void copyFrom(Form form) {
		super.copyFrom(form);
		// The cast requires the deserialized object to be a WebForm.
		WebForm wForm = (WebForm) form;
		webUrl = wForm.webUrl ;
	}

	public boolean parseJson(JSONObject jObj) {
		if (!super.parseJson(jObj)) {
			return false;
		}
		
		webUrl = jObj.optString("webviewUrl");
		
		return true;
	}

	public void deleteFiles() {
		super.deleteFiles();
		SdkConfig.getInstance().getAppContext().deleteFile(this.getFileName());
	}

	@Override
	public int getType() {
		return 2;
	}

	/**
	 * Always ready, so putForms never skips it and removeInvalid never drops it.
	 */
	@Override
	public boolean isReady() {
	    return true;
	}
	
	@Override
	public boolean cacheResources() { 
		return super.cacheResources();
	}

	/**
	 * Although private, the field is still written by Java serialization because it is not
	 * transient.
	 */
	private String webUrl = "";
}
