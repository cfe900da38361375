/*
 * Reports a disabled state: isEnabled returns false on every call.
 */
package net.cyneza.ad.banner;

public class AdCheckDisabled {
	public boolean isEnabled() {
        return false;
	}
}
