package com.jallatix.android;

/**
 * Notifications from a child action to its parent processor.
 */
interface IJallaTixActionCallback {
	public void onJallaTixActionFinish(JallaTixAction action);
	public void onJallaTixActionError(JallaTixAction action);
}
