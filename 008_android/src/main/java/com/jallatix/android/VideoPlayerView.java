/*
 * Video view that reports its start and pause calls to an optional PlaybackListener after the
 * platform call returns; with no listener set, it behaves as a plain VideoView.
 */
package com.jallatix.android;

import android.content.Context;
import android.widget.VideoView;

final class VideoPlayerView extends VideoView {

	public VideoPlayerView(Context context) {
		super(context);
		
	}

	PlaybackListener listener;

	public final void setListener(final PlaybackListener listener) {
		this.listener = listener;
	}

	@Override
	public final void pause() {
		super.pause();
		if (listener != null) {
			listener.onPause();
		}
	}

	@Override
	public final void start() {
		super.start();
		if (listener != null) {
			listener.onPlay();
		}
	}

	interface PlaybackListener {

		void onPlay();

		void onPause();

	}

}
