/*
 * Hosts an ad's landing content in one of three modes, chosen by the "type" intent extra: one kind
 * of web view, a full-screen video player for "vad", or for any other value a JallaTixAdPage web
 * view with a save-image context menu. In video mode, a Timer posts timeUpdater through the
 * main-thread handler every 100 ms to show the seconds left. Pressing Back before playback ends
 * pauses the video and opens a confirm dialog. The seek position and dialog state survive
 * recreation through the saved instance state. onDestroy removes this page's entry from sAdViewMap
 * and tears down the video views.
 */
package com.jallatix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public final class JallaTixActivity extends Activity {

	final class ErrorListener implements MediaPlayer.OnErrorListener {
		private JallaTixActivity owner;

		ErrorListener() {
			owner = JallaTixActivity.this;
		}

		public final boolean onError(MediaPlayer player, int what, int extra) {
			// Sets the static error flag so that a completion callback that follows skips its
			// report, then marks playback ended and stops the countdown. Returning false lets
			// MediaPlayer go on to call the completion listener.
			JallaTixActivity.playbackError = true;
			owner.playbackEnded = true;
			if (owner.timer != null) {
				owner.timer.cancel();
			}
			return false;
		}
	}

	// 定时刷新剩余时间显示
	final class CountdownTask extends TimerTask {
		private JallaTixActivity owner;

		private CountdownTask() {
			super();
			owner = JallaTixActivity.this;
		}

		@Override
		public final void run() {
			// Runs on the Timer thread, so it only posts timeUpdater to the handler, and the text
			// view is updated on the handler's thread.
			owner.handler.post(owner.timeUpdater);
		}
	}

	final class CompletionListener implements MediaPlayer.OnCompletionListener {
		private JallaTixActivity owner;

		CompletionListener() {
			owner = JallaTixActivity.this;
		}

		public final void onCompletion(MediaPlayer player) {
			int totalSeconds;
			// A report is pushed with code 2009 only when no error was flagged and the duration is
			// at least one whole second. A 900 ms clip divides to 0 and sends nothing.
			if (!JallaTixActivity.playbackError
					&& (totalSeconds = owner.videoView.getDuration() / 1000) != 0) {
				JallaTixAction action = new JallaTixAction();
				action.params.putString("AdGroupID", owner.adGroupId);
				action.params.putString("AdID", owner.adId);
				action.params.putString("Token", owner.token);
				if (owner.customData != null) {
					action.params.putString("CustomData", owner.customData);
				}
				action.params.putString("ve", String.valueOf(2));
				// ct is the position at completion and wt the total length, both in whole seconds.
				// For a 30500 ms video, wt is 30.
				action.params.putString("ct",
						String.valueOf(owner.videoView.getCurrentPosition()
								/ 1000));
				action.params.putString("wt", String.valueOf(totalSeconds));
				action.params.putString("pid", owner.publisherId);
				JallaTixTrackModule.getInstance().pushJallaTixAction(2009,
						action);

				JallaTixAction action1 = new JallaTixAction();
				action1.params.putString("EventType", String.valueOf(2));
				action1.params.putString("Token", owner.token);
				action1.params.putString("AdID", owner.adId);
				action1.params.putString("AdGroupID", owner.adGroupId);
				action1.params.putString("Tag", "");
				if (owner.customData != null) {
					action1.params.putString("CustomData", owner.customData);
				}
				action1.params.putString("PublisherID", owner.publisherId);
			}
			// Resets the static error flag for the next video on both paths. Marking playback
			// ended stops Back from asking for confirmation.
			JallaTixActivity.playbackError = false;
			owner.playbackEnded = true;
		}
	}

	final class PreparedListener implements MediaPlayer.OnPreparedListener {
		public PreparedListener() {
		}

		public final void onPrepared(MediaPlayer player) {
		}
	}

	final class SaveImageMenuListener implements MenuItem.OnMenuItemClickListener {
		private final Activity activity;
		private final String landingPage;

		public final boolean onMenuItemClick(MenuItem item) {
			try {
				Intent intent = new Intent(activity,
						JallaTixApkService.class);
				Bundle bundle = new Bundle();
				// Starts JallaTixApkService with action code 5 and the image URL inside the
				// "ExtraData" bundle. If starting the service fails, the error is printed and the
				// click still counts as handled.
				bundle.putInt("action", 5);
				bundle.putString("lpg", landingPage);
				intent.putExtra("ExtraData", bundle);
				activity.startService(intent);
			} catch (Exception e) {
				Exception ex = e;
				e.printStackTrace();
			}
			return true;
		}

		public SaveImageMenuListener(Activity activity, String landingPage) {
			this.activity = activity;
			this.landingPage = landingPage;
		}
	}

	/**
	 * Ad views whose landing page is open, by hash code (the "adview_id" extra); one page per ad
	 * view at a time.
	 */
	static final ConcurrentHashMap<Integer, JallaTixAdView> sAdViewMap = new ConcurrentHashMap<Integer, JallaTixAdView>(4);
	private BaseWebView webView;
	String token;
	String customData;
	String adId;
	String adGroupId;
	String publisherId;
	private FullscreenChromeClient chromeClient;
	private RelativeLayout container;
	protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);
	JallaTixVideoView videoView;
	private TextView timeView = null;
	private String videoPath = "";
	private static boolean videoLoaded = false;
	static boolean playbackError = false;
	static boolean configChanged = false;
	private int videoDuration = 0;
	private boolean playbackEnded = false;
	private int seekTime = 0;
	private boolean dialogShowing = false;
	private static int timeTextSize = 16;
	private Dialog playDialog;
	private Timer timer = null;
	final Handler handler = new Handler();

	// 显示视频剩余秒数
	final Runnable timeUpdater = new Runnable() {
		public final void run() {
			if (timeView != null) {
				int remaining = 0;
				if (videoView != null) {
					// Remaining seconds are (duration - position) / 1000, with a floor of 0. With
					// a duration of 30000 and a position of 12500, this shows 17.
					if ((remaining = (videoView.getDuration() - videoView
							.getCurrentPosition()) / 1000) < 0)
						remaining = 0;
				}
				timeView.setText(remaining + " \u79d2");
			}
		}
	};

	@Override
	protected final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so they come first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setProgressBarIndeterminateVisibility(true);
		setProgressBarVisibility(true);

		Intent intent = getIntent();
		String type = intent.getStringExtra("type");

		// The "type" extra must be present, because equals is called on it directly.
		if (type.equals("baidu")) {
			webView = new BaiduWebView(this, intent);
			chromeClient = new FullscreenChromeClient(this);
			webView.setWebChromeClient(chromeClient);
			setContentView(webView);
		}

		else if (type.equals("vad")) {
			// After recreation, the saved seek position and dialog flag restore where the video
			// was and whether the cancel dialog was up.
			if (savedInstanceState != null) {
				seekTime = savedInstanceState.getInt("seek_time");
				dialogShowing = savedInstanceState
						.getBoolean("dialog_showing");
			}
			container = new RelativeLayout(this);
			container.setLayoutParams(COVER_SCREEN_PARAMS);
			setContentView(container);
			videoLoaded = false;
			videoPath = intent.getStringExtra("lpg");
			publisherId = intent.getStringExtra("pid");
			adId = intent.getStringExtra("adid");
			adGroupId = intent.getStringExtra("adgroupid");
			token = intent.getStringExtra("token");
			if (intent.hasExtra("customdata")) {
				customData = intent.getStringExtra("customdata");
			}
			container.removeAllViews();
			container.setBackgroundColor(Color.BLACK);
			// Both fields are null on a new instance, so the player and the countdown text are
			// built every time onCreate runs.
			if (videoView == null && timeView == null) {
				videoView = new JallaTixVideoView(this);

				videoView.setOnPreparedListener(new PreparedListener());
				videoView.setMediaController(new MediaController(JallaTixActivity.this));
				videoView.setOnCompletionListener(new CompletionListener());
				videoView.setOnErrorListener(new ErrorListener());
				videoView.setMediaPlayPauseListener(new JallaTixVideoView.VideoViewCallback(JallaTixActivity.this));
				videoView.setVideoPath(videoPath);

				RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
				videoView.setLayoutParams(layoutParams1);

				videoDuration = videoView.getDuration() / 1000;

				getClass();
				new StringBuilder("mVideoView.getDuration(): ").append(videoView.getDuration()).toString();
				getClass();
				new StringBuilder("timeRemaining: ").append(videoDuration).toString();

				timeView = new TextView(JallaTixActivity.this);
				timeView.setTextSize(timeTextSize);
				timeView.setTypeface(Typeface.create("default", Typeface.BOLD),
						Typeface.BOLD);
				RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				timeView.setLayoutParams(layoutParams2);
			}

			videoView.requestFocus();

			// If the dialog was up before recreation, the video only seeks to the saved spot, and
			// the dialog's buttons restart it. Otherwise the video plays from the start.
			if (dialogShowing) {
				videoView.seekTo(seekTime);
			} else {
				videoView.seekTo(0);
				videoView.start();
			}

			// Cancels any earlier timer so only one countdown posts updates. The new timer fires
			// first after 500 ms, then every 100 ms.
			if (timer != null) {
				timer.cancel();
			}

			timer = new Timer();
			timer.schedule(new CountdownTask(), 500, 100);
			// RelativeLayout draws later children on top, so adding the video first keeps the
			// bottom-aligned time label visible over it.
			container.addView(videoView);
			container.addView(timeView);

		} else {

			webView = new JallaTixAdPage(this, intent);
			chromeClient = new FullscreenChromeClient(this);
			webView.setWebChromeClient(chromeClient);
			registerForContextMenu(webView);
			setContentView(webView);

		}

	}

	@Override
	public final void onCreateContextMenu(ContextMenu menu,
			View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		if (!(v instanceof WebView)) {
			return;
		}
		WebView webview = (WebView) v;
		WebView.HitTestResult result = webview.getHitTestResult();
		if (result == null) {
			return;
		}
		int type = result.getType();
		// Type 0 is WebView.HitTestResult.UNKNOWN_TYPE and 9 is EDIT_TEXT_TYPE. Neither gets a
		// menu.
		if (type == 0) {
			return;
		}
		if (type == 9) {
			return;
		}
		Activity context = this;
		String landingPage = result.getExtra();
		// Only an image hit (IMAGE_TYPE, value 5) adds the save item. The inner check tests the
		// same value, so the image URL always becomes the menu title.
		if (type == WebView.HitTestResult.IMAGE_TYPE) {
			if (type == 5) {
				menu.setHeaderTitle(landingPage);
			}
			menu.add(0, 0, 0, "\u4FDD\u5B58\u56FE\u7247").setOnMenuItemClickListener(
					new SaveImageMenuListener(context, landingPage));
		}

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes a full-screen custom view shown by the chrome client. In video mode it
		// then either pauses and asks for confirmation while playback has not ended, or stops a
		// still-playing video and finishes. All other cases use the default Back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (chromeClient != null && chromeClient.isCustomViewShowing()) {
				chromeClient.onHideCustomView();
				return true;
			} else if (videoView != null) {
				if (playbackEnded == false) {
					// The position is saved before pausing so the dialog buttons and onResume can
					// seek back to it.
					seekTime = videoView.getCurrentPosition();
					videoView.pause();
					dialogShowing = true;
					showDialog(0);
					return true;
				} else if (videoView.isPlaying()) {
					videoView.stopPlayback();
					videoView.clearFocus();
					if (timer != null) {
						timer.cancel();
					}
					finish();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		configChanged = true;
	}

	/**
	 * Stops the timer first so no more timeUpdater posts arrive. It then drops the views and
	 * resets the static flags, so the next video begins from reset state. Any exception is
	 * swallowed.
	 */
	protected final void onVideoViewDestroy() {
		try {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (videoView != null) {
				videoView.destroyDrawingCache();
				videoView.setMediaPlayPauseListener(null);
				videoView = null;
			}
			if (timeView != null) {
				timeView.destroyDrawingCache();
				timeView = null;
			}
			videoLoaded = false;
			playbackError = false;
			if (container != null) {
				container.removeAllViews();
				container = null;
			}
		} catch (Exception e) {
			getClass();
			e.getMessage();
		}
	}

	@Override
	protected final void onPause() {
		super.onPause();
		if (videoView != null && videoView.isPlaying()) {
			// Keeps the position for onResume, which acts only when seekTime is above 0.
			seekTime = videoView.getCurrentPosition();
			getClass();
			new StringBuilder("seekTime: ").append(seekTime).toString();
			videoView.pause();
		}
	}

	@Override
	protected final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (videoView != null) {
			seekTime = videoView.getCurrentPosition();
			getClass();
			getClass();
			new StringBuilder("dialogShowing: ").append(dialogShowing).append(", seekTime: ").append(seekTime).toString();
			// onCreate reads these two keys back on recreation.
			outState.putBoolean("dialog_showing", dialogShowing);
			outState.putInt("seek_time", seekTime);
			if (videoView.isPlaying()) {
				videoView.pause();
			}
		}
	}

	protected final Dialog onCreateDialog(int id) {
		// onKeyDown sets dialogShowing before showDialog(0), so the dialog is built here. When the
		// flag is false, the previous dialog, which may be null, is returned instead.
		if (!dialogShowing) {
			return playDialog;
		}
		switch (id) {
		case 0:
			playDialog = new AlertDialog.Builder(JallaTixActivity.this)
					.setTitle("\u53D6\u6D88\u64AD\u653E?")
					.setMessage(
							"\u89C6\u9891\u672A\u64AD\u653E\u5B8C\u6BD5,\u662F\u5426\u8981\u53D6\u6D88\u64AD\u653E\u89C6\u9891?")
					.setNegativeButton("\u7EE7\u7EED\u64AD\u653E",
							new DialogInterface.OnClickListener() {
								public final void onClick(DialogInterface dialog,
										int button) {
									// Continue resumes from the saved position and clears the
									// flag. The other button stops playback and finishes the
									// activity.
									dialog.dismiss();
									videoView.seekTo(seekTime);
									videoView.requestFocus();
									videoView.start();
									dialogShowing = false;
								}
							})
					.setPositiveButton("\u4E0D\u518D\u64AD\u653E",
							new DialogInterface.OnClickListener() {
								public final void onClick(DialogInterface dialog,
										int button) {
									videoView.stopPlayback();
									videoView.clearFocus();
									finish();
								}
							}).create();
			// Cancelling the dialog with Back resumes playback the same way as the continue
			// button.
			playDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public final void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					videoView.seekTo(seekTime);
					videoView.requestFocus();
					videoView.start();
					dialogShowing = false;
				}
			});
			playDialog.show();
			dialogShowing = true;
			break;
		default:
			playDialog = null;
			break;
		}
		return playDialog;
	}

	@Override
	protected final void onDestroy() {
		super.onDestroy();
		// Removes the entry keyed by this page's "adview_id" extra. Without that extra, the key is
		// 0.
		sAdViewMap.remove(getIntent().getIntExtra("adview_id", 0));
		onVideoViewDestroy();
	}

	@Override
	protected final void onResume() {
		super.onResume();
		// A saved position of 0 means there is nothing to restore. Playback restarts only when the
		// cancel dialog is not on screen.
		if (videoView != null && seekTime > 0) {
			getClass();
			new StringBuilder("seekTime: ").append(seekTime).toString();
			videoView.seekTo(seekTime);
			if (!dialogShowing || playDialog == null
					|| !playDialog.isShowing()) {
				videoView.start();
			}
		}
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		try {
			// Icons are loaded from assets. If an icon fails to load, its item stays without an
			// icon and the items after it are not added.
			MenuItem item = menu.add(0, 0, 0, "\u540e\u9000");
			item.setIcon(Drawable.createFromStream(
					getAssets().open("jallatix/back.png"), null));
			MenuItem item1 = menu.add(0, 1, 0, "\u524d\u8fdb");
			item1.setIcon(Drawable.createFromStream(
					getAssets().open("jallatix/foward.png"), null));
			MenuItem item2 = menu.add(0, 2, 0, "\u5173\u95ed");
			item2.setIcon(Drawable.createFromStream(
					getAssets().open("jallatix/close.png"), null));
		} catch (IOException e) {
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			// In "vad" mode webView is null, so these items do nothing if selected.
			if (webView != null) {
				webView.goBack();
			}
			return true;
		case 1:
			if (webView != null) {
				webView.goForward();
			}
			return true;
		case 2:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
