package com.jallatix.android;

/**
 * Notifications from a child action to its parent processor.
 */
interface ActionCallback {
	public void onSubActionFinished(JallaTixAction action);
	public void onActionDone(JallaTixAction action);
}
