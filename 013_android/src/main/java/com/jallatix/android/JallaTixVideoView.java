package com.jallatix.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

class JallaTixVideoView extends VideoView {
	
	interface MediaPlayPauseListener{
		void onMediaPlay();
		
		void onMediaPause();
	}
	
	MediaPlayPauseListener mediaPlayPauseListener;
	
	public JallaTixVideoView(Context context) {
		super(context);
	}

	public JallaTixVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public JallaTixVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setMediaPlayPauseListener(
			MediaPlayPauseListener mediaPlayPauseListener) {
		this.mediaPlayPauseListener = mediaPlayPauseListener;
	}

	@Override
	public void pause() {
		super.pause();
		if(mediaPlayPauseListener != null){
			mediaPlayPauseListener.onMediaPause();
		}
	}

	@Override
	public void start() {
		super.start();
		if(mediaPlayPauseListener != null){
			mediaPlayPauseListener.onMediaPlay();
		}
	}
	
}
