/*
 * Base flag whose isEnabled reports false unless a subclass overrides it.
 */
package com.jallatix.android;

abstract class AbstractFlag{

	public boolean isEnabled() {
		return false;
	}
}
