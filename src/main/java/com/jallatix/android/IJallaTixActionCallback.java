/*
 * Callback interface reporting that a JallaTixAction finished or failed.
 */
package com.jallatix.android;

public interface IJallaTixActionCallback {
	public void onJallaTixActionFinish(JallaTixAction action);
	public void onJallaTixActionError(JallaTixAction action);
}
