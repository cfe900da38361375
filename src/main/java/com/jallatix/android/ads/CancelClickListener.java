/*
 * Negative-button handler for the APK download prompt built in OnClickBanner; pressing it just
 * cancels the dialog without starting a download.
 */
package com.jallatix.android.ads;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
		final JallaTixViewAdapter adapter;

		CancelClickListener(JallaTixViewAdapter jallaTixAdapter) {
			this.adapter = jallaTixAdapter;
		}

		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
}
