/*
 * A VideoView that calls an optional PlaybackListener after each start and pause; the listener
 * reports those events to its activity.
 */
package com.jallatix.android;

import android.content.Context;
import android.widget.VideoView;

final class JallaTixVideoView extends VideoView {
	private PlaybackListener listener;
	
	public JallaTixVideoView(Context context) {
		super(context);
		
		
	}
	
	public final void setListener(PlaybackListener listener) {
		this.listener = listener;
	}
	
	public final void pause() {
		super.pause();
		if (this.listener != null) {
			this.listener.onPause();
		}
	}
	
	public final void start() {
		super.start();
		if (this.listener != null) {
			this.listener.onStart();
		}
	}
	
	static class PlaybackListener {
		final JallaTixActivity activity;
		
		PlaybackListener(JallaTixActivity host) {
			this.activity = host;
		}

		/**
		 * A start sends code "1" through access$000 unless skipStartReport is set; in that case
		 * access$500 is called with false instead. A pause always sends "2".
		 */
		public void onStart() {
			if (!JallaTixActivity.skipStartReport) {
				JallaTixActivity.access$000(activity, "1");
			} else {
				JallaTixActivity.access$500(false);
			}
		}

		public void onPause() {
			JallaTixActivity.access$000(activity, "2");
		}

	}
}
