/*
 * Lists the kinds of system event, with None as the last constant.
 */
package com.jallatix.android.ads.msg;

public enum SYSTEM_EVENT_ENUM {
	CustomerEvent, AppLaunchingEvent, AppTeminatingEvent, ObjEntryingEvent,
	ObjLeaveingEvent, BackgroundEvent, AppExceptionEvent, TrackDataFailingEvent,
	ForegroundEvent, None;
}
