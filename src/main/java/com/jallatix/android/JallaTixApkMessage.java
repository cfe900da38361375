/*
 * Resource message carrying an APK name; its runnable is a JallaTixApkRunnable built over this
 * message.
 */
package com.jallatix.android;

class JallaTixApkMessage extends JallaTixResMessage {

	public String apkName;

	@Override
	public Runnable createMessageRunnable() {
		return new JallaTixApkRunnable(this);
	}
}
