/*
 * Shows a full-screen ad landing page in one of two modes picked by the intent's "type" extra.
 * "vad" plays the video named by "lpg" with a seconds-left overlay; any other value shows a web
 * view with an image-save menu and back, forward and close options. The ad view stored in
 * sAdViewMap under the adview_id extra is told when the page opens and closes. In video mode, back
 * pauses playback and asks for confirmation until playback completes or fails. Seek time and
 * dialog state survive pause and recreation, and playback starts and ends are reported to the
 * track module.
 */
package com.jallatix.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

final class JallaTixActivityContent extends AsauBaseActivityContent {

	public static final String EXTRA_ADVIEW_ID = "adview_id";
	/**
	 * Static, so it is shared by every instance; it is keyed by the adview_id extra, read in
	 * onCreate, and its entry is removed in onDestroy.
	 */
	final static  ConcurrentHashMap<Integer, JallaTixAdView> sAdViewMap = new ConcurrentHashMap<Integer, JallaTixAdView>(4);
	private  AdWebView mainView;
	RelativeLayout jallaTixVideoView;
	FullscreenChromeClient jallaTixAdWebChromeClient;
	protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

	private AdVideoView mVideoView;
	private TextView overlayText = null;
	private String 		videoPath 			= "";
	/**
	 * These three flags are static, so their values carry over between instances until
	 * onVideoViewDestroy or the listeners reset them.
	 */
	private static boolean 	streamingVideo 		= false;
	private static boolean 	videoError 			= false;
	private static boolean	ConfigurationChange	= false;

	private	int timeRemaining = 0;

	/**
	 * Stays false until playback completes or fails; while false, the back key opens the cancel
	 * dialog instead of leaving.
	 */
	private boolean allowBackKey = false;

	private static final String BUNDLE_DIALOG_SHOWING = "dialog_showing";
	private static final String BUNDLE_SEEK_TIME = "seek_time";

	private int mAdViewId;
	/**
	 * Position in milliseconds as returned by getCurrentPosition; it is recorded on back, in
	 * onPause and in onSaveInstanceState, and read again in onResume and from the saved bundle.
	 */
	private int seekTime = 0;
	/**
	 * Decides whether startVideo resumes at seekTime or restarts, and whether onCreateDialog
	 * builds a new dialog or returns the last one.
	 */
	private boolean dialogShowing =false;
	
	private static int textSize = 16;

	Dialog dialog;
	private Timer timer = null;
	final Handler mHandler = new Handler();
	

	private static final int	DIALOG_WARNING_ID = 0;

	private static final String videoWillResumeText = "";
	private static final String videoSecondsText	= " 秒";

	private String token;
	private String customData;
	private String adID;
	private String adGroupID;
	private String pid;

	public JallaTixActivityContent(Bundle savedInstanceState) {
		super(savedInstanceState);
	}

	@SuppressLint("InlinedApi")
	@Override
	protected  void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before any content view is set, which is why these
		// calls precede setContentView below.
		this.getActivity().requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.getActivity().requestWindowFeature(
		        Window.FEATURE_PROGRESS);
		this.getActivity().setProgressBarIndeterminateVisibility(true);
		this.getActivity().setProgressBarVisibility(true);
		// FLAG_HARDWARE_ACCELERATED exists from API level 11, so older devices skip it.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		
		Intent intent = this.getIntent();
		String type = intent.getStringExtra("type");
		// Defaults to 0 when the extra is missing, so such an intent looks up key 0 in the map.
		this.mAdViewId = intent.getIntExtra(EXTRA_ADVIEW_ID, 0);
		JallaTixAdView adView = sAdViewMap.get(mAdViewId);
		if (adView != null && adView.mListener != null) {
			adView.mListener.onLandingPageOpened();
		}
		// The orientation arrives as a string: "1" locks to sensor portrait, "2" to sensor
		// landscape, and any other number leaves it unspecified; a non-numeric value makes
		// parseInt throw.
		if (intent.hasExtra("orientation")) {
			int orient = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
			switch (Integer
					.parseInt(intent.getStringExtra("orientation"))) {
				case 1:
					orient = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
					break;
				case 2:
					orient = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
					break;
			}
			this.setRequestedOrientation(orient);
		}
		// The intent must carry a "type" extra, since equals is called on the returned string.
		if(type.equals("vad")) {
			// On recreation, the saved position and dialog flag are restored so that startVideo
			// can resume instead of restarting.
			if (savedInstanceState != null) {
				seekTime = savedInstanceState.getInt(BUNDLE_SEEK_TIME);
				dialogShowing = savedInstanceState.getBoolean(BUNDLE_DIALOG_SHOWING);
			}

			jallaTixVideoView = new RelativeLayout(this.getActivity());
			jallaTixVideoView.setLayoutParams(COVER_SCREEN_PARAMS);
			this.setContentView(jallaTixVideoView);
		
			// With this false, initVideoView passes videoPath to setVideoPath as a file path
			// rather than parsing it as a URI.
			streamingVideo = false;

			videoPath = intent.getStringExtra("lpg");
			pid = intent.getStringExtra("pid");
			adID = intent.getStringExtra("adid");
			adGroupID = intent.getStringExtra("adgroupid");
			token = intent.getStringExtra("token");
			if (intent.hasExtra("customdata")) {
				customData = intent.getStringExtra("customdata");
			}
			
			initVideoView();
		}
		else {
			mainView = new  AdLandingWebView(getActivity(), intent);
			
			jallaTixAdWebChromeClient = new FullscreenChromeClient(getActivity());
			mainView.setWebChromeClient(jallaTixAdWebChromeClient);
			
			// Registering the web view routes its long-presses to onCreateContextMenu below.
			this.registerForContextMenu(mainView);
			this.setContentView(mainView);
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Only web views are handled, and only hits that are neither unknown nor edit text; an
		// image hit adds one save item whose listener gets the image URL from getExtra.
		if (v instanceof WebView) {
			WebView myWebView = (WebView) v;
			WebView.HitTestResult result = myWebView.getHitTestResult();
			if (result == null) {
				return;
			}
			 
			int type = result.getType();
			if (WebView.HitTestResult.UNKNOWN_TYPE == type) {
				return;
			}
			if (WebView.HitTestResult.EDIT_TEXT_TYPE == type) {
				return;
			}
			
			String imageUrl = result.getExtra();
			
			switch (type) {
			case WebView.HitTestResult.IMAGE_TYPE:
				if (WebView.HitTestResult.IMAGE_TYPE == type) {
					menu.setHeaderTitle(imageUrl);
				}
                menu.add(0, 0, 0, "保存图片").setOnMenuItemClickListener(new SaveImageMenuListener(this.getActivity(), imageUrl));
                break;
			}
			super.onCreateContextMenu(menu, v, menuInfo);
		}
	}
	
    private final class SaveImageMenuListener implements MenuItem.OnMenuItemClickListener {
        private String url;
        private Context context;
        
        public boolean onMenuItemClick(MenuItem item) {
        	String storeState = Environment.getExternalStorageState();
			// External storage must be mounted; otherwise only a toast asking to check the sdcard
			// appears.
			if (Environment.MEDIA_MOUNTED.equals(storeState)) {
				File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				String dirstr = dir.getAbsolutePath() + File.separator;
				if (this.url.contains("file://")) {
					String local = this.url.replace("file://", "");
					JallaTixFileUtility.copyFile(local, dirstr+"picture"+System.currentTimeMillis()+".jpg");
				} else {
					JallaTixDownloadManager.getInstance().downloadResource(this.url, dirstr);
				}
				Toast.makeText(this.context, "保存到:"+dirstr, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this.context, "请检查sdcard", Toast.LENGTH_LONG).show();
			}
        	return true;
        }
        
        public SaveImageMenuListener(Context context, String url) {
        	this.context = context;
        	this.url = url;
        }
    }

	/**
	 * Rebuilds the video layout on a black background: the player and overlay are created together
	 * only while both are null, then playback starts and both views are re-added to the cleared
	 * container.
	 */
	private void initVideoView() {
		jallaTixVideoView.removeAllViews();
		jallaTixVideoView.setBackgroundColor(Color.BLACK);
		if (mVideoView==null && overlayText == null) {
			mVideoView = new AdVideoView(getActivity());
			// The listeners set here drive the back-key lock, error flag and tracking through the
			// inner listener classes below.
			mVideoView.setOnPreparedListener(new VideoPreparedListener());
			mVideoView.setMediaController(new MediaController(getActivity()));
			mVideoView.setOnCompletionListener(new VideoCompletionListener());		
			mVideoView.setOnErrorListener(new VideoErrorListener());
			mVideoView.setPlaybackListener(new VideoPlaybackListener());

			if(streamingVideo)
				mVideoView.setVideoURI(Uri.parse(videoPath));
			else
				mVideoView.setVideoPath(videoPath);

			RelativeLayout.LayoutParams lParams =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			mVideoView.setLayoutParams(lParams);


			timeRemaining = mVideoView.getDuration()/1000;
			Logger.debug(getClass(), "mVideoView.getDuration(): " +  mVideoView.getDuration()); 
			Logger.debug(getClass(), "timeRemaining: " + timeRemaining); 
			

			overlayText = new TextView(getActivity());
			overlayText.setTextSize(textSize);
			overlayText.setTypeface(Typeface.create("default", Typeface.BOLD), Typeface.BOLD);
			
			lParams =  
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The countdown text sits along the bottom edge while the player is centred.
			lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			overlayText.setLayoutParams(lParams);
		}

		startVideo();

		jallaTixVideoView.addView(mVideoView);
		jallaTixVideoView.addView(overlayText);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode ==  KeyEvent.KEYCODE_BACK) {
			// A fullscreen custom view from the web chrome client is closed first and consumes the
			// key.
			if (this.jallaTixAdWebChromeClient != null) {
				if (jallaTixAdWebChromeClient.isCustomViewShowing()) {
					jallaTixAdWebChromeClient.onHideCustomView();
					return true;
				}
			}
			
			if (mVideoView != null) {
				// Before the video may be left, back records the position, pauses and shows the
				// cancel dialog; dialogShowing must be true before showDialog, or onCreateDialog
				// returns the previous dialog instead of building one.
				if (!allowBackKey) {
					seekTime = mVideoView.getCurrentPosition();
					mVideoView.pause();
					dialogShowing = true;
					getActivity().showDialog(DIALOG_WARNING_ID);

					return true;
				}
				else 	{
					// Once back is allowed, it stops and finishes only while the video is still
					// playing; otherwise the key falls through to the default handling.
					if ( mVideoView.isPlaying() ) {
						mVideoView.stopPlayback();
						mVideoView.clearFocus();
						if (timer!=null) {
							timer.cancel();
						}
						this.finish();
						return true;
					}
				}
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
		public void onPrepared(MediaPlayer arg0) {
		}
	}

	/**
	 * Completion reports the end tag "2" and unlocks the back key.
	 */
	final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
		public void onCompletion(MediaPlayer mp) {
			videoTrack("2");
			videoError = false;
			allowBackKey = true;
		}
	}

	final class VideoErrorListener implements MediaPlayer.OnErrorListener {
		/**
		 * An error sets videoError so that videoTrack stops reporting, unlocks back and stops the
		 * countdown; returning false marks the error as not handled here.
		 */
		public boolean onError(MediaPlayer mp, int what, int extra) {
			videoError = true;
			allowBackKey = true;
			if (timer != null) {
				timer.cancel();
			}
			return false;
		}
	}

	final class VideoPlaybackListener implements AdVideoView.PlaybackListener {

		@Override
		public void onPlayStart() {
			// The first start after a configuration change only clears the flag; every other start
			// is tracked with tag "1".
			if (ConfigurationChange) {
				ConfigurationChange = false;
			}
			else {
				videoTrack("1");
			}
		}

		@Override
		public void onPlayEnd() {
			videoTrack("2");
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// A rotation makes playback start again; the flag keeps onPlayStart
		// from tracking that restart as a new start event.
		super.onConfigurationChanged(newConfig);
		ConfigurationChange = true;
	}

	/**
	 * With the cancel dialog pending, this only seeks to the saved position and leaves playback
	 * paused; otherwise it restarts from 0. Any earlier timer is cancelled so one countdown runs,
	 * and the new one ticks every 100 ms after a 500 ms delay.
	 */
	private void startVideo() {
		mVideoView.requestFocus();
		if (dialogShowing) {
			mVideoView.seekTo(seekTime);
		}
		else {
			mVideoView.seekTo(0);
			mVideoView.start();
		}
		if (timer!=null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new ProgressTimerTask(), 500, 100);	
	}
	
	/**
	 * Runs on the timer's thread, so it posts the overlay update to mHandler instead of touching
	 * the view directly.
	 */
	private final class ProgressTimerTask extends TimerTask {
		@Override
		public void run() {
			mHandler.post(mUpdateResults);
		}

	}

	final Runnable mUpdateResults = new Runnable() {
		@Override
		public void run() {
			if (overlayText != null) {
					// Shows the whole seconds left followed by the seconds suffix, refreshed on
					// each timer tick.
					overlayText.setText(getRemainingVideoTime() + videoSecondsText);
			}
		}
	};

	/**
	 * Whole seconds left, truncated: a 30000 ms duration at position 12500 ms gives 17; negative
	 * results clamp to 0, and there is 0 without a player.
	 */
	private int getRemainingVideoTime(){
		if (mVideoView == null) 
			return 0;
		int remaining = (mVideoView.getDuration()-mVideoView.getCurrentPosition())/1000;
		if (remaining < 0) {
			remaining = 0;
		}
		return remaining;
	}

	/**
	 * Reports a playback event, "1" for start or "2" for end, under code 2009 with the ad
	 * identifiers, current second and total seconds. Nothing is sent after an error, or while the
	 * duration divided by 1000 is 0, such as under one second.
	 */
	private void videoTrack(String tag) {
		int durationSeconds;
		// durationSeconds is assigned inside the condition, so it is computed only when videoError
		// is false.
		if (!videoError && (durationSeconds = mVideoView.getDuration() / 1000) != 0) {
			JallaTixAction action = new JallaTixAction();
			action.params.putString("AdGroupID", adGroupID);
			action.params.putString("AdID", adID);
			action.params.putString("Token", token);
			if (customData != null)
				action.params.putString("CustomData", customData);
			action.params.putString("ve", tag);
			action.params.putString("ct", String.valueOf(mVideoView.getCurrentPosition()/1000));
			action.params.putString("wt", String.valueOf(durationSeconds));
			action.params.putString("pid", pid);
			JallaTixTrackModule.getInstance().pushJallaTixAction(
					2009, action);
			action = new JallaTixAction();
			action.params.putString("EventType", String.valueOf(2));
			action.params.putString("Token", token);
			action.params.putString("AdID", adID);
			action.params.putString("AdGroupID", adGroupID);
			action.params.putString("Tag", "");
			if (customData != null)
				action.params.putString("CustomData", customData);
			action.params.putString("PublisherID", pid);
		}
	}

	/**
	 * Cancels the countdown, drops the player and overlay, resets the static flags so that later
	 * instances do not see this one's error state, and empties the container; exceptions are
	 * logged so onDestroy goes on.
	 */
	protected final void onVideoViewDestroy() {
		try {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (mVideoView != null) {
				mVideoView.destroyDrawingCache();
				mVideoView.setPlaybackListener(null);
				mVideoView = null;
			}
			if (overlayText != null) {
				overlayText.destroyDrawingCache();
				overlayText = null;
			}
			streamingVideo 		= false;
			videoError 			= false;
			if (jallaTixVideoView != null) {
				jallaTixVideoView.removeAllViews();
				jallaTixVideoView = null;
			}
		} catch (Exception ex) {
			Logger.info(getClass(), ex.getMessage());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only a video that is actually playing records its position before pausing; a fullscreen
		// web custom view is also closed.
		if (null != mVideoView && mVideoView.isPlaying()) {
			seekTime = mVideoView.getCurrentPosition();
			Logger.info(getClass(), "seekTime: " + seekTime);
			mVideoView.pause();
		}
		if (this.jallaTixAdWebChromeClient != null) {
			if (jallaTixAdWebChromeClient.isCustomViewShowing()) {
				jallaTixAdWebChromeClient.onHideCustomView();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys are read back in onCreate when the type is "vad".
		if (null != mVideoView) {
			seekTime = mVideoView.getCurrentPosition();
			Logger.debug(getClass(), "*** onSaveInstanceState ***");
			Logger.debug(getClass(), "dialogShowing: " + dialogShowing + ", seekTime: " + seekTime);
			outState.putBoolean(BUNDLE_DIALOG_SHOWING, dialogShowing);
			outState.putInt(BUNDLE_SEEK_TIME, seekTime);
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// A dialog is built only while dialogShowing is set; otherwise the last built dialog is
		// returned, which may be null.
		if (!dialogShowing) {
			return dialog;
		}
		switch (id) {
		case DIALOG_WARNING_ID:
			// The negative button and cancelling both resume at seekTime and clear dialogShowing;
			// the positive button stops playback and finishes the activity.
			dialog = new AlertDialog.Builder(this.getActivity())
					.setTitle("取消播放?")
					.setMessage("视频未播放完毕,是否要取消播放视频?")
					.setNegativeButton("继续播放", 
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
										seekToStart(seekTime);
										dialogShowing = false;
								}
							})
							.setPositiveButton("不再播放", 
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											mVideoView.stopPlayback();
											mVideoView.clearFocus();
											finish();
										}
									})
									.create();
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
						seekToStart(seekTime);
						dialogShowing = false;
				}
			});
			dialog.show();
			dialogShowing = true;
			return dialog;
		}
		dialog = null;
		return null;
	}
	
	/**
	 * Resumes playback at the given millisecond position.
	 */
	private void seekToStart(int seekTime) {
		mVideoView.seekTo(seekTime);
		mVideoView.requestFocus();
		mVideoView.start();
	}


	@Override
	protected void onDestroy() {
		this.onVideoViewDestroy();
		// The listener hears that the page closed, and the map entry is removed so the ad view is
		// no longer held here.
		JallaTixAdView av = JallaTixActivityContent.sAdViewMap.get(this.mAdViewId);
		if (av != null) {
			if (av.mListener != null) {
				av.mListener.onLandingPageClosed();
			}
			JallaTixActivityContent.sAdViewMap.remove(this.mAdViewId);
		}
		// A web view that is still attached is detached from its parent before it is destroyed.
		if (this.mainView != null && this.mainView.getParent() != null) {
			ViewGroup p = (ViewGroup)this.mainView.getParent();
			p.removeView(mainView);
			mainView.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Only a saved position above zero is restored; playback then restarts unless the cancel
		// dialog exists and is showing.
		if (mVideoView != null && seekTime > 0) {
			Logger.debug(getClass(), "seekTime: " + seekTime);
			mVideoView.seekTo(seekTime);
			if (!dialogShowing || dialog==null || !dialog.isShowing()) {
				mVideoView.start();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			// Item ids 0, 1 and 2 match the cases in onOptionsItemSelected; if an icon asset fails
			// to open, the items after it are not added.
			MenuItem item0 = menu.add(0, 0, 0, "后退");
			item0.setIcon(Drawable.createFromStream(getActivity().getAssets().open("jallatix/back.png"), null));
			MenuItem item1 = menu.add(0, 1, 0, "前进");
			item1.setIcon(Drawable.createFromStream(getActivity().getAssets().open("jallatix/foward.png"), null));
			MenuItem item2 = menu.add(0, 2, 0, "关闭");
			item2.setIcon(Drawable.createFromStream(getActivity().getAssets().open("jallatix/close.png"), null));
		} catch (IOException e) {
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Back and forward act only on the web view; in video mode they do nothing but still
		// consume the selection.
		switch (item.getItemId()) {
		case 0:
			if (mainView != null)
				mainView.goBack();
			return true;
		case 1:
			if (mainView != null)
				mainView.goForward();
			return true;
		case 2:
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
