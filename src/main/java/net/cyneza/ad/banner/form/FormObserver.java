/*
 * Callback told either that a form failed, with a code and reason, or that a form loaded.
 */
package net.cyneza.ad.banner.form;

public interface FormObserver {

	public void onFormFailed(int code, String reason);

	public void onFormLoaded(Form form);
}
