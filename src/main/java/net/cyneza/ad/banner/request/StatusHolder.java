package net.cyneza.ad.banner.request;

/**
 * Result of a request; status starts at -1 until set.
 */
public class StatusHolder {
	public Object payload;
	public int status = -1;
	public String label;
}
