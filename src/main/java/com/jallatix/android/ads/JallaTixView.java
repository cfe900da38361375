/*
 * A banner-ad view that lays out a banner image with a close button and keeps fetching and showing
 * banners while tracking app and object events. The constructor starts the ad refresh thread and a
 * TrackingThread, loads the stored records from SQLite, and fills one shared RequestTrackingMsg
 * with device details. Each track call overwrites fields of that shared message, serializes it,
 * and posts the string to the tracking thread's handler. refreshBanner downloads the banner and
 * logo, then posts to uiHandler so the views update on that handler's thread. Window visibility
 * and focus changes switch the adapter's permission to request ads on and off.
 */
package com.jallatix.android.ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallatix.android.ads.msg.JallaTixUtility;
import com.jallatix.android.ads.msg.RequestTrackingMsg;
import com.jallatix.android.ads.msg.RequestTrackingTimeMsg;
import com.jallatix.android.ads.msg.SYSTEM_EVENT_ENUM;
import com.jallatix.android.ads.net.RequesetHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class JallaTixView extends RelativeLayout implements IJallaTixView {

	private String publisherID = "";
	private boolean testing = false;
	/**
	 * setViewSize ignores Size_NA, so the setter can never put this field into that state.
	 */
	private AdOfSize viewSize = AdOfSize.Size_480X40;

	ImageView bannerImage;

	private RequesetHelper requestHelper = new RequesetHelper();
	JallaTixViewAdapter adapter;

	/**
	 * Read and written only through the synchronized accessors, so every thread sees one
	 * consistent flag.
	 */
	private boolean userStopped = false;
	/**
	 * Filled from sqliteManager at the end of the constructor.
	 */
	CopyOnWriteArrayList records = null;
	/**
	 * Field initializers run after super(context) returns, so getContext() already yields the
	 * constructor's context here.
	 */
	JallaTixSqliteManager sqliteManager = new JallaTixSqliteManager(getContext());
	/**
	 * One message object is reused for every event, and each track call overwrites its fields
	 * before serializing it.
	 */
	private RequestTrackingMsg trackingMsg = new RequestTrackingMsg();
	RequestTrackingTimeMsg startTimeMsg = new RequestTrackingTimeMsg();
	private RequestTrackingTimeMsg stayTimeMsg = new RequestTrackingTimeMsg();
	/**
	 * Maps an event ID to the Time it was entered, launched or foregrounded, so a later leave,
	 * terminate or background event can compute a stay time.
	 */
	private HashMap visitTimes = new HashMap();

	/**
	 * Holds the logo that downloadLogo replaced, and getLogoImage recycles it.
	 */
	private Bitmap previousLogo;
	Bitmap logoImage;
	public static File logoImageFile = null;
	private boolean started = false;

	private Handler uiHandler = new BannerHandler(this);
	private TrackingThread eventHandler = null;

	ImageView closeButton;

	private String keyword;
	/**
	 * Milliseconds, default 15 seconds; setInterval only accepts values from 10000 to 60000.
	 */
	private int interval = 15 * 1000;
	Bitmap currentBanner;
	Bitmap previousBanner;

	private final int viewId = 10;
	Handler mainHandler = new Handler();

	/**
	 * Built with this during field initialization, but started only after the constructor has
	 * assigned adapter.
	 */
	Thread refreshThread = new Thread(new AdRequestTask(this));

	public final synchronized boolean isUserStopped() {
		return userStopped;
	}

	public final synchronized void setUserStopped(boolean userStopped) {
		this.userStopped = userStopped;
	}

	public boolean getLogoFile(String url) {

		if (url != null) {
			File cacheDir = getContext().getCacheDir();
			String fileName = url.substring(url.lastIndexOf("/") + 1);
			File file = new File(cacheDir, fileName);

			if (file.exists()) {
				if (file.length() == 0) {
					file.delete();
					return false;
				}
				String photoName = file.getAbsolutePath();
				try {
					logoImage = BitmapFactory.decodeFile(photoName);
					JallaTixUtility.DebugLog("logoCurrImage", logoImage.toString());
					return true;
				} catch (Exception e) {
					JallaTixUtility.DebugLog("Exception", e.toString());
				}
			}
		}
		return false;
	}

	/**
	 * Downloads only when no cached file of that name exists; when one exists it returns true
	 * without touching logoImage. Any failure in fetching, decoding or writing returns false.
	 */
	private boolean downloadLogo(String url) {

		if (url == null)
			return false;
		try {

			File cacheDir = getContext().getCacheDir();
			String fileName = url.substring(url.lastIndexOf("/") + 1);
			File file = new File(cacheDir, fileName);

			if (!file.exists()) {
				byte[] imageB = requestHelper.getResourceStream(url);
				// The old logo is kept so getLogoImage can recycle it after the new one is shown.
				previousLogo = logoImage;
				logoImage = BitmapFactory.decodeByteArray(imageB, 0, imageB.length);
				FileOutputStream fos = new FileOutputStream(file);

				fos.write(imageB);
				fos.close();
			}
			JallaTixUtility.DebugLog("downlogo", file.toString());
		} catch (Exception e) {
			JallaTixUtility.DebugLog("downlogo", e.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * Takes a cache file name rather than a URL. If the file is absent it returns whatever
	 * logoImage already held, which may be null.
	 */
	public Bitmap getLogoImage(String logo) {
		try {
			JallaTixUtility.DebugLog("logoImgPath", logo);

			File cacheDir = getContext().getCacheDir();
			File file = new File(cacheDir, logo);
			String photoName = file.getAbsolutePath();

			if (file.exists()) {
				logoImage = BitmapFactory.decodeFile(photoName);
			}
			if (previousLogo != null)
				previousLogo.recycle();
			return logoImage;
		} catch (Exception e) {
			JallaTixUtility.DebugLog("LogoImageWrong", e.getMessage());
		}

		return null;
	}

	public final String getKeyWord() {
		return keyword;
	}

	public final boolean isTesting() {
		return testing;
	}

	public final void setTesting(boolean testing) {
		this.testing = testing;
	}

	public final AdOfSize getViewSize() {
		return viewSize;
	}

	public final void setViewSize(AdOfSize viewSize) {
		if (!viewSize.equals(AdOfSize.Size_NA))
			this.viewSize = viewSize;
	}

	public final void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public final int getInterval() {
		return interval;
	}

	/**
	 * Returns true only for a change within range: 5000 gives false, 15000 while already at 15000
	 * gives false, and 30000 gives true.
	 */
	public final synchronized boolean setInterval(int interval) {
		if (this.interval != interval) {
			if (interval >= (10 * 1000) && interval <= (60 * 1000)) {
				this.interval = interval;
				return true;
			}
		}
		return false;
	}

	public final String getPublisherID() {
		return publisherID;
	}

	/**
	 * Order matters: adapter must exist before refreshThread starts, and eventHandler is assigned
	 * last, so the track methods and setDeleteIndex depend on construction having finished.
	 */
	public JallaTixView(Context context, String mPublisherID) {
		super(context);
		publisherID = mPublisherID;
		setupViews();

		adapter = new JallaTixViewAdapter(this);
		refreshThread.start();
		collectDeviceInfo();
		Time startedTime = new Time("Asia/Chongqing");

		startedTime.setToNow(); // 取得系统时间。
		startTimeMsg.setStartTime(startedTime);

		records = sqliteManager.GetAllRecord();
		eventHandler = new TrackingThread(this);
		eventHandler.start();
	}

	/**
	 * Sets the trackingMsg fields that stay the same for every event: model, OS release,
	 * publisher, device ID, operator, screen, locale and app version.
	 */
	private void collectDeviceInfo() {
		String modelTypeStr = android.os.Build.MODEL;
		String publishType = android.os.Build.PRODUCT;
		TelephonyManager telManager = (TelephonyManager) this.getContext().getSystemService(Context.TELEPHONY_SERVICE);

		trackingMsg.setmodelType(modelTypeStr);
		trackingMsg.setsystemVersion(Build.VERSION.RELEASE);
		trackingMsg.setPublisherID(publisherID);
		trackingMsg.setmachineUniqueID(telManager.getDeviceId());

		String nName = telManager.getNetworkOperatorName();
		trackingMsg.setNetworkService(nName);
		int width;
		int hight;
		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		width = display.getWidth();
		hight = display.getHeight();

		// report the resolution with the longer side first
		if (width < hight) {
			int temp = width;
			width = hight;
			hight = temp;
		}
		// A 480x800 portrait display gives "800x480".
		String widthStr = Integer.toString(width);
		String hightStr = Integer.toString(hight);
		String totalPix = widthStr + "x" + hightStr;
		trackingMsg.setScreenDisplay(totalPix);
		String SyLanguages = getContext().getResources().getConfiguration().locale.getDisplayName();
		trackingMsg.setSystemLanguage(SyLanguages);
		try {
			// If the package cannot be found, the version is logged and left unset.
			PackageInfo pi = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
			trackingMsg.setCurrVersion(pi.versionName);

			JallaTixUtility.DebugLog("versioncode", pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			JallaTixUtility.DebugLog("has exception with", "can't get the version of the application");
		}

	}

	/**
	 * Returns the active network's type name, or null when there is no active network or a lookup
	 * fails; callers treat null as offline.
	 */
	public final String getNetWorkName() {
		String netWorkName = null;
		try {

			ConnectivityManager conManager = (ConnectivityManager) this.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

			conManager.getAllNetworkInfo();

			NetworkInfo net = conManager.getActiveNetworkInfo();

			if (net != null) {
				net.getType();
				netWorkName = net.getTypeName();
			}

		} catch (Exception e) {

			Log.e("Goto URL Error", e.toString());

		}
		return netWorkName;
	}

	/**
	 * Posts message code 2 to the tracking thread, which handles the record index and send result
	 * asynchronously on that thread.
	 */
	public final void setDeleteIndex(int DeleteIndex, boolean result) {
		Message msg = eventHandler.handler.obtainMessage();
		msg.what = 2;
		Bundle data = new Bundle();
		data.putBoolean("SendResult", result);
		data.putInt("RECORDINDEX", DeleteIndex);
		msg.setData(data);
		eventHandler.handler.sendMessage(msg);
	}

	/**
	 * Maps the four app and object events to short IDs and other events to their enum names,
	 * stamps date and time, and works out a stay time in whole seconds from visitTimes. Nothing is
	 * posted when the adapter's track type is 1.
	 */
	public void trackSystemEvent(SYSTEM_EVENT_ENUM eventType, String eventID) {
		trackingMsg.setSystemEvent(eventType.ordinal());
		trackingMsg.setEventObject(eventID);
		switch (eventType) {
		case AppLaunchingEvent:
			trackingMsg.setEventID("in");

			break;

		case AppTeminatingEvent:
			trackingMsg.setEventID("out");
			break;
		case ObjEntryingEvent:
			trackingMsg.setEventID("objin");
			break;
		case ObjLeaveingEvent:
			trackingMsg.setEventID("objout");
			break;

		default:
			trackingMsg.setEventID(eventType.toString());
			break;

		}
		String networkname = getNetWorkName();

		if (networkname == null)
			trackingMsg.setIsOnline(false);
		else
			trackingMsg.setIsOnline(true);

		trackingMsg.setNetworkState(networkname);
		Time t = new Time("Asia/Chongqing");

		t.setToNow(); // 取得系统时间。
		// Both strings come from one Date, so the date and time fields always agree; they use the
		// default time zone, unlike the Time objects.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm:ss");

		Date date = new Date();
		trackingMsg.setStartTime(formatter.format(date));
		trackingMsg.setEventTimeStr(formatterTime.format(date));

		// Launch, entry and foreground events record a start time; terminate, leave and background
		// events read it back.
		switch (eventType) {
		case AppLaunchingEvent:
			if (visitTimes != null)
				visitTimes.put(eventID, t);

			break;

		case AppTeminatingEvent:
			if (visitTimes != null && visitTimes.containsKey(eventID)) {
				Time tVisit = (Time) visitTimes.get(eventID);
				Time tt = new Time("Asia/Chongqing");
				tt.setToNow(); // 取得系统时间。
				// A launch at 10:00:00 followed by a terminate at 10:02:30 gives 150000 ms, stored
				// as 150 seconds.
				long t3 = tt.toMillis(true) - tVisit.toMillis(true); // 相差毫秒
				trackingMsg.setStayTime((int) (t3 / 1000));
			}
			break;
		case ObjEntryingEvent:
			if (visitTimes != null)
				visitTimes.put(eventID, t);
			break;
		case ObjLeaveingEvent:
			if (visitTimes.containsKey(eventID)) {
				Time tVisit = (Time) visitTimes.get(eventID);
				Time tt = new Time("Asia/Chongqing");
				tt.setToNow(); // 取得系统时间。
				long t3 = tt.toMillis(true) - tVisit.toMillis(true);
				trackingMsg.setStayTime((int) (t3 / 1000));
			}
			break;

		case BackgroundEvent:
			if (visitTimes.containsKey(eventID)) {
				Time tVisit = (Time) visitTimes.get(eventID);
				Time tt = new Time("Asia/Chongqing");
				tt.setToNow(); // 取得系统时间。
				long t3 = tt.toMillis(true) - tVisit.toMillis(true);
				trackingMsg.setStayTime((int) (t3 / 1000));
			}
			break;
		case ForegroundEvent:
			if (visitTimes != null)
				visitTimes.put(eventID, t);
			break;
		}

		// The message is turned into an immutable string before posting, so later events
		// overwriting trackingMsg cannot alter queued entries.
		String eventMsg = trackingMsg.toString();
		if (adapter.getTrackType() != 1) {
			Message msg = eventHandler.handler.obtainMessage();
			msg.what = 1;

			Bundle data = new Bundle();
			data.putString("INSERTVALUE", eventMsg);
			msg.setData(data);
			eventHandler.handler.sendMessage(msg);
		}
	}

	/**
	 * Works like trackSystemEvent with the CustomerEvent code and the caller's IDs, but records no
	 * stay time.
	 */
	public void trackCustomerEvent(String eventID, String eventObject) {
		trackingMsg.setSystemEvent(SYSTEM_EVENT_ENUM.CustomerEvent.ordinal());
		trackingMsg.setEventID(eventID);
		trackingMsg.setEventObject(eventObject);
		String networkname = getNetWorkName();
		if (networkname == null)
			trackingMsg.setIsOnline(false);
		else
			trackingMsg.setIsOnline(true);

		trackingMsg.setNetworkState(networkname);

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm:ss");

		Date date = new Date();
		trackingMsg.setStartTime(formatter.format(date));
		trackingMsg.setEventTimeStr(formatterTime.format(date));
		String eventMsg = trackingMsg.toString();

		if (adapter.getTrackType() != 1) {
			Message msg = eventHandler.handler.obtainMessage();
			msg.what = 1;
			Bundle data = new Bundle();
			data.putString("INSERTVALUE", eventMsg);
			msg.setData(data);
			eventHandler.handler.sendMessage(msg);
		}

	}

	/**
	 * Re-enables requests on the adapter and asks it to start one at once.
	 */
	public void startRequest() {

		adapter.setCanReqAD(true);
		adapter.StartRequeset();
	}

	public void stopRequest() {
		setUserStopped(true);
		pauseAdRequests(true);
	}

	/**
	 * With byUser false it acts only while the user has not stopped requests.
	 */
	private void pauseAdRequests(boolean byUser) {
		if (byUser || !isUserStopped())
			adapter.setCanReqAD(false);
	}

	/**
	 * Sets the user-stopped flag to true, then enables requests on the adapter whatever the flag's
	 * prior value.
	 */
	public void resumeRequest() {
		setUserStopped(true);
		resumeAdRequests(true);
	}

	private void resumeAdRequests(boolean byUser) {
		if (byUser || !isUserStopped()) {
			adapter.setCanReqAD(true);
		}
	}

	/**
	 * The close button is positioned against the banner's edges through viewId, so the banner must
	 * carry that id for the rules to resolve at layout.
	 */
	private void setupViews() {
		bannerImage = new ImageView(getContext());

		closeButton = new ImageView(getContext());

		bannerImage.setOnClickListener(new BannerClickListener(this));
		bannerImage.setId(viewId);

		RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		bannerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		closeParams.addRule(RelativeLayout.ALIGN_RIGHT, viewId);
		closeParams.addRule(RelativeLayout.ALIGN_BOTTOM, viewId);

		bannerImage.setFocusable(true);
		bannerImage.setFocusableInTouchMode(true);

		addView(bannerImage, bannerParams);
		addView(closeButton, closeParams);
		new WebView(getContext());

	}

	/**
	 * Reached through the BannerClickListener attached in setupViews, and hands the click to the
	 * adapter.
	 */
	protected void onclickBanner() {
		Log.i("onclickBanner", "onclickBanner");
		adapter.OnClickBanner();
	}

	/**
	 * The banner is decoded before the logo download, and the UI is only told after both finish,
	 * with message code 3 carrying the logo address. The stay time measured here spans this
	 * method's own download work, and it is sent only when the track time type is 1. If the banner
	 * fetch throws, currentBanner keeps its old bitmap.
	 */
	public void refreshBanner(String bannerAddress, int stayTime, String logoAddress) {
		try {
			stayTimeMsg.setTimeType(3);
			byte[] imageB = requestHelper.getResourceStream(bannerAddress);

			Time startedTime = new Time("Asia/Chongqing");
			startedTime.setToNow(); // 取得系统时间。
			stayTimeMsg.setStartTime(startedTime);

			// Keeps the outgoing bitmap so the UI side can still reach it after currentBanner is
			// replaced.
			previousBanner = currentBanner;
			currentBanner = BitmapFactory.decodeByteArray(imageB, 0, imageB.length);

			downloadLogo(logoAddress);
			Message msg = uiHandler.obtainMessage();
			msg.what = 3;
			msg.obj = logoAddress;
			uiHandler.sendMessage(msg);

			Time endTime = new Time("Asia/Chongqing");
			endTime.setToNow(); // 取得系统时间。

			stayTimeMsg.setEndTime(endTime);
			stayTimeMsg.calulateStaytime();

			if (adapter.getTrackTimeType() == 1)
				adapter.sendTrakMsg(stayTimeMsg.toString());

		} catch (MalformedURLException e) {
			Log.e("Refresh Banner Error ", "the format of url is wrong");
		} catch (Exception e) {
			Log.e("Refresh Banner Error ", e.getMessage(), e);
		}

	}

	/**
	 * VISIBLE resumes requests; INVISIBLE and GONE both stop them.
	 */
	@Override
	protected final void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);

		if (visibility == View.VISIBLE)
			resumeRequest();
		else if (visibility == View.INVISIBLE)
			stopRequest();
		else if (visibility == View.GONE)
			stopRequest();
	}

	/**
	 * Gaining window focus resumes requests and losing it stops them, on top of the visibility
	 * handling above.
	 */
	@Override
	public void dispatchWindowFocusChanged(final boolean hasFocus) {
		super.dispatchWindowFocusChanged(hasFocus);

		if (hasFocus)
			resumeRequest();
		else
			stopRequest();
	}
}
