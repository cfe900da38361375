package com.jallatix.android;

abstract class JallaTixFilter {
	/**
	 * The base class returns false for every action; subclasses override this.
	 */
	public boolean filterJallaTixAction(JallaTixAction action) {
		return false;
	}
}
