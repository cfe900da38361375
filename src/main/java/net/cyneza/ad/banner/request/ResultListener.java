package net.cyneza.ad.banner.request;

/**
 * Callback for a request; onResult carries the outcome and onComplete signals the end.
 */
public interface ResultListener {
	public void onComplete();

	public void onResult(StatusHolder status);
}
