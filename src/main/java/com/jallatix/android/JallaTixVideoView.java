/*
 * A VideoView that calls a listener after each start and pause. VideoViewCallback turns those
 * calls into code-2009 tracking actions, taking the ad IDs, token and publisher ID from the owning
 * activity's fields. Each action also carries the tag plus the current and total playback seconds.
 */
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
	
	/**
	 * 视频广告播放/暂停统计(2009): 开始为"1", 暂停为"2"
	 */
	static class VideoViewCallback implements MediaPlayPauseListener {
		private final JallaTixActivity activity;
		
		VideoViewCallback(JallaTixActivity activity) {
			this.activity = activity;
		}
		
		public void onMediaPlay() {
			// 横竖屏切换后重新开始播放, 不算新的开始
			if (JallaTixActivity.configChanged) {
				JallaTixActivity.configChanged = false;
			} else {
				videoTrack("1");
			}
		}
		
		public void onMediaPause() {
			videoTrack("2");
		}
		
		private void videoTrack(String tag) {
			JallaTixVideoView videoView = activity.videoView;
			int totalSeconds;
			// Nothing is tracked when there is no view, after a playback error, or when the
			// duration is under one second, since 999 ms / 1000 gives 0.
			if (videoView == null || JallaTixActivity.playbackError
					|| (totalSeconds = videoView.getDuration() / 1000) == 0) {
				return;
			}
			JallaTixAction action = new JallaTixAction();
			action.params.putString("AdGroupID", activity.adGroupId);
			action.params.putString("AdID", activity.adId);
			action.params.putString("Token", activity.token);
			if (activity.customData != null) {
				action.params.putString("CustomData", activity.customData);
			}
			action.params.putString("ve", tag);
			// Position and duration are truncated to whole seconds; for example, 59,800 ms becomes
			// 59.
			action.params.putString("ct", String.valueOf(videoView.getCurrentPosition() / 1000));
			action.params.putString("wt", String.valueOf(totalSeconds));
			action.params.putString("pid", activity.publisherId);
			JallaTixTrackModule.getInstance().pushJallaTixAction(2009, action);
		}
	}
	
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
		// The listener runs after the superclass call, so it reads the position as the pause left
		// it.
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
