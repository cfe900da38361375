/*
 * A scheduled task that pushes an empty action with code 2007 to JallaTixTrackModule.
 */
package com.jallatix.android;

class JallaTixDeviceInfoTask extends JallaTixTask {

	JallaTixDeviceInfoTask() {
		isRate = true;
		periodTime = 0L;
	}

	public void run() {

		JallaTixAction action = new JallaTixAction();
		JallaTixTrackModule.getInstance().pushJallaTixAction(2007, action);
	}
}
