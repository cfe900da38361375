/*
 * Contract for ad responses parsed from a stream, exposing status and tracking flags read by
 * callers.
 */
package com.jallatix.android.ads.msg;

import java.io.InputStream;

public interface IResAdMsg {
  void fillByStream(InputStream inputStream);

	byte getStatusID();
	int getTrackType();
	int getTrackTimeType();
}
