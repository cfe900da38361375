/*
 * Supplies the activity's content object after initializing the core manager. When the load
 * configuration allows, it instantiates the content class through AsauClass with the saved state.
 * Otherwise, or if that throws, it builds the bundled JallaTixActivityContent directly.
 */
package com.jallatix.android;

import android.os.Bundle;

public final class JallaTixActivity extends AsauBaseActivity {

	@Override
	public Object initContent(Bundle savedInstanceState) {
		JallaTixCoreManager.getInstance().initJallaTixManager(this);

		if (AsauLoadConfiguer.getInstance(this).canLoad()) {
			try {
				AsauClass v = AsauClass.getInstance(this);
				Object content = v.getExternalClass("com.jallatix.android.JallaTixActivityContent")
						.newInstance(new Class[] { Bundle.class }, new Object[] { savedInstanceState });
				return content;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		JallaTixActivityContent c = new JallaTixActivityContent(savedInstanceState);
		return c;
	}
}
