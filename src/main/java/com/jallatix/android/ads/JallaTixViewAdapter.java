/*
 * Runs one ad view's request, display and click cycle. A shared Timer runs AdRequestTask2 at the
 * view's interval, and handleResponse applies each server reply: tracking settings, a new banner,
 * a show confirm and rescheduling. OnClickBanner carries out the ad's click action and reports it,
 * while tracking URLs are sent over HTTP on a background TrackThread. The static dialogHandler
 * receives download codes for DownloadDialogHandler, and the timer, times and last-click data are
 * static, so every instance shares them.
 */
package com.jallatix.android.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.Log;

import com.jallatix.android.ads.msg.ConfirmAdMsg;
import com.jallatix.android.ads.msg.EventType;
import com.jallatix.android.ads.msg.IResAdMsg;
import com.jallatix.android.ads.msg.JallaTixUtility;
import com.jallatix.android.ads.msg.RequestAdMsg;
import com.jallatix.android.ads.msg.RequestTrackingTimeMsg;
import com.jallatix.android.ads.msg.ResponseAdMsg;
import com.jallatix.android.ads.net.RequesetHelper;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * this class is used to handle all the things as following
 * 1.send request ad msg to server 
 * 2.handle the response information's package and parse
 * 3.handle the events such as click, show
 * 4. process the event with switch to decide the appropriate operation 
 *
 */


public final class JallaTixViewAdapter {
	
	/**
	 * Message codes read by DownloadDialogHandler through dialogHandler; each value must stay
	 * distinct.
	 */
	public static final int DOWNLOAD_DIALOG_UPDATE = 1;
	public static final int DOWNLOAD_DIALOG_CLOSE = 2;
	public static final int DOWNLOAD_NOT_ENOUGH_DIRSPACE = 3;
	public static final int DOWNLOAD_CANCEL = 4;
	public static final int DOWNLOAD_COMPLETE = 5;
	public static final int DOWNLOAD_DISCONNECT = 6;
	RequestTrackingTimeMsg trackTimeMsg = new RequestTrackingTimeMsg();
	
	RequestTrackingTimeMsg trackMsg = new RequestTrackingTimeMsg();
	/**
	 * Read through getTimes by BannerHandler, which sends the stay-time record only when it equals
	 * 1.
	 */
	static int times = 0;
	/**
	 * One Timer shared by every adapter and created on first use by getTimer; all refresh tasks
	 * run on its single background thread.
	 */
	private static Timer timer;
	private TimerTask refreshTask;
	RequesetHelper requestHelper;
	private ResponseAdMsg responseMsg = null;
	/**
	 * Set true whenever a new ad ID is stored, and false after a successful click in action types
	 * 2 and 3.
	 */
	private boolean canRefresh = true;
	private boolean canReqAd = true;
	private int trackType;
	private int trackTimeType;
	/**
	 * Check code from the latest successful response, copied into every confirm message; it stays
	 * empty until such a response arrives.
	 */
	private String checkCode = "";
	/**
	 * 0 means no current ad; handleResponse treats a reply with ad ID 0 as no new ad.
	 */
	private int adID = 0;
	private TelephonyManager telephonyManager;
	IJallaTixView view;
	private String modelType;
	private boolean networkConnected = true;
	/**
	 * These two are static, so the 5-second repeat-click guard applies across all adapter
	 * instances.
	 */
	static Time lastClickTime = null;
	static int lastClickAdID = 0;
	/**
	 * Created when the class loads, so it binds to the Looper of the thread that first uses
	 * JallaTixViewAdapter, and that thread must have a Looper.
	 */
	public static Handler dialogHandler = new DownloadDialogHandler();
	/**
	 * Started in the constructor; sendTrackMsg needs the thread to have run far enough to create
	 * its handler.
	 */
	TrackThread trackThread = null;
	
	
	public static final Timer getTimer() {
		if (timer == null)
			return timer = new Timer();
		else
			return timer;
	}
	
	public int getTimes()
	{
		return times;
	}
	
	public int getTrackType()
	{
		return trackType;
	}
	
	public int getTrackTimeType()
	{
		return trackTimeType;
	}

	//lock to access the reference "canReqAd" 
	public final synchronized boolean isCanReqAD() {
		return canReqAd;
	}

	public final synchronized void setCanReqAD(boolean canReq) {
		this.canReqAd = canReq;
	}
	
	public final RequesetHelper getReqHelper(){
		return this.requestHelper;
	}
	
	/**
	 * Storing a new ad ID also re-enables canRefresh.
	 */
	public final void setAdID(int i){
		this.adID = i;
		this.canRefresh = true;
	}
	
	public final int getAdID(){
		return adID;
	}
	
	/**
	 * Network state is 1 for Wi-Fi and 2 otherwise, including when no network is active, in which
	 * case networkConnected becomes false. An exception in the connectivity lookup is only logged,
	 * and typeNum stays 2.
	 */
	final RequestAdMsg createRequestMsg() {
		int typeNum = 2;// non-wifi
		try {
			ConnectivityManager connectivity = (ConnectivityManager)view.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);	
			connectivity.getAllNetworkInfo();
			NetworkInfo info2 = connectivity.getActiveNetworkInfo();
			if(info2 != null){
				this.networkConnected = true;
				if(info2.getType() == ConnectivityManager.TYPE_WIFI){
					        typeNum = 1;
				}else{
					        typeNum = 2;
				}
			}else{
				this.networkConnected = false;
			}
		}catch (Exception e) {
			Log.e("Goto URL Error", this.responseMsg.getClickHTML(), e);
		}
		RequestAdMsg msg = new RequestAdMsg();
		msg.setAdID(adID);
		msg.setAdOfSize(view.getViewSize());
		msg.setKeyWord(view.getKeyWord());
		msg.setMachineUniqueID(telephonyManager.getDeviceId());
		msg.setModelType(modelType);
		msg.setNetworkState((byte) typeNum);
		msg.setPublisherID(view.getPublisherID());
		msg.setSystemVersion(VERSION.RELEASE);
		return msg;

	}

	/**
	 * The TrackThread is started here, and a first refresh task is created but not scheduled;
	 * StartRequeset does the scheduling.
	 */
	public JallaTixViewAdapter(IJallaTixView view) {
		super();
		this.view = view;
		modelType = android.os.Build.MODEL;
		telephonyManager = (TelephonyManager)this.view.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		refreshTask = new AdRequestTask2(this);
		requestHelper = new RequesetHelper();
		trackThread = new TrackThread(this);
		trackThread.start();
	}
	
	
	
	/**
	 * A cancelled TimerTask cannot be scheduled again, so a new AdRequestTask2 replaces it and
	 * runs at once, then repeats with view.getInterval() passed to Timer as the period in
	 * milliseconds.
	 */
	public void StartRequeset(){
		refreshTask.cancel();
		refreshTask = new AdRequestTask2(this);
		getTimer().schedule(refreshTask, 0, view.getInterval());
	}

	
	
	/**
	 * Tracking settings are taken from every reply, even failed ones. A status other than 1 still
	 * sends a show confirm when the reply has a non-zero ad ID, then stops. Status 1 with ad ID 0
	 * clears the stored ad ID and leaves the current schedule running.
	 */
	final void handleResponse(IResAdMsg msg) {
		ResponseAdMsg msg1 = (ResponseAdMsg) msg;
		this.trackTimeType = msg1.getTrackTimeType();
		this.trackType = msg1.getTrackType();
		if (msg.getStatusID() != 1) {
			if(msg1.getAdID()!=0)
				this.sendShowConfirm();
			return;
		}
		this.setAdID(msg1.getAdID());
		
		if(msg1.getAdID()==0)
		{
			Log.v("JallaTixSDK", "server has no new ad for you");
			return;
		}
		// The response is kept for click handling, and view must be a JallaTixView here. The check
		// code is stored before sendShowConfirm so the confirm carries it, and the timer restarts
		// with its first run one full interval away instead of at once.
		this.responseMsg = msg1;
		((JallaTixView)view).refreshBanner(msg1.getDefaultHTML(), msg1.getAdID(), msg1.getLogoURL());
		this.checkCode = msg1.getCheckCode();
		sendShowConfirm();
		JallaTixUtility.DebugLog("JallaTixSDK ", "you get a new ad");
		refreshTask.cancel();
		refreshTask = new AdRequestTask2(this);
		JallaTixUtility.DebugLog("refresh interval",String.valueOf(view.getInterval())+"s");
		getTimer().schedule(refreshTask, view.getInterval(), view.getInterval());
	}

	/**
	 * Click confirms go out on a ConfirmSendThread, while show confirms are sent on the caller's
	 * thread.
	 */
	public void reportConfirm() {
		final ConfirmAdMsg msg = createConfirmMsg();
		msg.setEventType(EventType.CLICK);
		new ConfirmSendThread(this, msg).start();
	}

	private void sendShowConfirm() {
		final ConfirmAdMsg msg = createConfirmMsg();
		msg.setEventType(EventType.SHOW);
		this.requestHelper.sendConfirm(msg);
	}

	/**
	 * Uses the stored ad ID and check code, so it reports whichever ad handleResponse stored last.
	 */
	private ConfirmAdMsg createConfirmMsg() {
		ConfirmAdMsg msg = new ConfirmAdMsg();
		msg.setAdID(this.getAdID());
		msg.setCheckCode(this.checkCode);
		msg.setMachineUniqueID(telephonyManager.getDeviceId());
		msg.setPublisherID(this.view.getPublisherID());
		return msg;
	}


	/**
	 * Returns the external storage root when it is mounted, otherwise the system root directory.
	 */
	public String getFilePath()
	{

		File filePath = null;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			filePath = Environment.getExternalStorageDirectory(); 
		}else
		{
			filePath = Environment.getRootDirectory(); 
		}
		return filePath.toString();
	}

	/**
	 * Compares the text after the last dot; with no dot, lastIndexOf gives -1, so the whole name
	 * is compared, e.g. "apk" matches the extension "apk".
	 */
	private boolean hasExtension(String filename, String extension)  
	{  
		if(extension.equals(filename.substring(filename.lastIndexOf(".") + 1)))
			return true;  
		else
			return false;  
	}  

	/**
	 * Ignores a repeat click on the same ad within 5000 ms of the last accepted one; the stored
	 * time moves only on accepted clicks. For example, clicks on one ad every 3 s pass at 0 s, are
	 * blocked at 3 s and pass at 6 s.
	 */
	public void OnClickBanner() {
		Time timeNow = new Time("Asia/Chongqing");
		timeNow.setToNow();
		//handler the jump too much problem
		if(lastClickAdID == this.getAdID())
		{
			//compared with the current ad's time and the previous time
			if((timeNow.toMillis(true) - lastClickTime.toMillis(true)) < 5000)
			{
				return;
			}else
			{
				lastClickTime = new Time(timeNow);
			}
		}else
		{
			lastClickAdID = this.getAdID();
			lastClickTime = new Time(timeNow);
		}
		JallaTixUtility.DebugLog("IN", timeNow.toString());
		// Action 1 opens a link or the dialer, 2 may offer an APK download prompt instead, and 3
		// dials only when the click target contains "tel"; other values do nothing. responseMsg
		// must be set, which happens only after a successful ad response.
		switch (responseMsg.getActionType().getValue()) {
		case 1: {
			try {
				Uri uri = Uri.parse(this.responseMsg.getClickHTML());
				JallaTixUtility.DebugLog("url_test", this.responseMsg.getClickHTML());
				String url = uri.toString();
				url = URLDecoder.decode(url, "US-ASCII");
				Intent intent = new Intent();
				if (url.startsWith("tel:")) {
					StringBuilder nore = new StringBuilder(url);
					int a = nore.toString().indexOf('/');
					if (a != -1)
						nore.delete(a, a + 2);
					uri = Uri.parse(nore.toString());
					intent = new Intent(android.content.Intent.ACTION_DIAL,
							uri);
				} else {
					intent = new Intent(Intent.ACTION_VIEW, uri);
				}
				view.getContext().startActivity(intent);
				// The click is reported only after startActivity succeeds; on an exception the
				// report is skipped and the URL is logged.
				JallaTixViewAdapter.this.reportConfirm();
			} catch (Exception e) {

				JallaTixUtility.DebugLog("Goto URL Error",
						this.responseMsg.getClickHTML(), e);
			}
			break;
		}
		case 2: {
			try {
				Uri uri = Uri.parse(responseMsg.getClickHTML());
				JallaTixUtility.DebugLog("url_test", responseMsg.getClickHTML());
				final String url = uri.toString();
				uri = Uri.parse(url);
				String url_1 = URLDecoder.decode(url, "US-ASCII");
				// The dialog title is the text after the last '/', e.g. ".../app.apk" gives
				// "app.apk"; the click is reported when the dialog is shown, not when a download
				// starts.
				if (hasExtension(url_1, "apk")) {
					String fileName = url_1.substring(url_1.lastIndexOf("/") + 1);
					new AlertDialog.Builder(view.getContext())
							.setTitle(fileName)
							.setCancelable(true)
							.setMessage("是否要下载该应用程序？")
							.setPositiveButton("确定",
									new DownloadConfirmListener(this ,url_1))

							.setNegativeButton("取消", new CancelClickListener(this))
							.show();
					JallaTixViewAdapter.this.reportConfirm();
				} else {
					Intent intent = null;
					if (url_1.startsWith("tel:")) {
						StringBuilder nore = new StringBuilder(url_1);
						int a = nore.toString().indexOf('/');
						if (a != -1)
							nore.delete(a, a + 2);
						uri = Uri.parse(nore.toString());
						intent = new Intent(android.content.Intent.ACTION_DIAL,
								uri);
					} else {
						intent = new Intent(Intent.ACTION_VIEW, uri);
					}
					view.getContext().startActivity(intent);
					JallaTixViewAdapter.this.reportConfirm();
				}
				
				canRefresh = false;
			} catch (Exception e) {
				JallaTixUtility.DebugLog("Goto URL Error",
						responseMsg.getClickHTML(), e);
			}
			break;
		}
		case 3:
			// Unlike actions 1 and 2, the raw click target is used without URL decoding, and "tel"
			// anywhere in it is enough.
			if (responseMsg.getClickHTML().contains("tel")) {
				StringBuilder nore = new StringBuilder(
						responseMsg.getClickHTML());
				int a = nore.toString().indexOf('/');
				if (a != -1)
					nore.delete(a, a + 2);
				Uri uri = Uri.parse(nore.toString());
				Intent intent = new Intent(android.content.Intent.ACTION_DIAL,
						uri);
				view.getContext().startActivity(intent);
				JallaTixViewAdapter.this.reportConfirm();
				canRefresh = false;
			}
		}
	}
	
	/**
	 * Sends one tracking GET with 500 ms connect and read timeouts. It returns true only on HTTP
	 * 200, and false when the view has no network name, on any other status or on an IOException.
	 */
	public Boolean sendTrakMsg(String url)
	{
		if(view.getNetWorkName()==null) return false;
		BasicHttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 500;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 500;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		JallaTixUtility.DebugLog("Sendmsg before", url);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpGet httpGet5 = new HttpGet(url); 
		Boolean result = false;
		try {
			HttpResponse responseBody1 = httpClient.execute(httpGet5); 
			StatusLine statusLine = responseBody1.getStatusLine(); 
			int statusCode = statusLine.getStatusCode(); 
			if (statusCode != HttpStatus.SC_OK) {
				Log.i("GET", "Bad Request!"); 
				Log.i("Bing", url); 
			}else{
				result = true;
				JallaTixUtility.DebugLog("SendmsgSuccess", url);
			}
		} catch (IOException e) {
			JallaTixUtility.DebugLog("send msg Fail:", e.toString());
		}
		return result;
	}
	
	/**
	 * Same request as sendTrakMsg but with 800 ms timeouts, and it reports through
	 * view.setDeleteIndex(index, success) instead of returning a result. Each of the no-network,
	 * non-200, 200 and IOException paths reports once.
	 */
	void sendTrackRecord(int index, String trackMsg)
	{
		String url = trackMsg;
		if(view.getNetWorkName()==null) 
		{
			view.setDeleteIndex(index, false);
			return;
		}
		BasicHttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 800;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 800;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		JallaTixUtility.DebugLog("Sendmsg before", url);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpGet httpGet5 = new HttpGet(url); 
		try {
			HttpResponse responseBody1 = httpClient.execute(httpGet5); 
			StatusLine statusLine = responseBody1.getStatusLine(); 
			int statusCode = statusLine.getStatusCode(); 
			if (statusCode != HttpStatus.SC_OK) {
				JallaTixUtility.DebugLog("GET", "Bad Request!"); 
				JallaTixUtility.DebugLog("Bing", url); 
				view.setDeleteIndex(index, false);
				
			}else{
				JallaTixUtility.DebugLog("SendM4", url);
				view.setDeleteIndex(index, true);
			}
		} catch (IOException e) {
			JallaTixUtility.DebugLog("send msg Fail:", e.toString());
			view.setDeleteIndex(index, false);
			
		}
	}
	
	/**
	 * The Bundle keys must match exactly what TrackMessageHandler reads for what 1, or the index
	 * and URL arrive as defaults.
	 */
	public void sendTrackMsg(int index,String value)
	{
		Message msg = trackThread.handler.obtainMessage();
		msg.what = 1; 
		Bundle b = new Bundle();
		b.putInt("RECORDINDEX", index);
		b.putString("RECORDVAVLUE", value);
		msg.setData(b);
		trackThread.handler.sendMessage(msg);
	}
	
	
}
