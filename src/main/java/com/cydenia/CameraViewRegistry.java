/*
 * Keeps a static map from id to CameraPreviewView, so views made by create can later be found by
 * get and dropped by remove. Creating again under the same id replaces the earlier entry.
 */
package com.cydenia;

import android.content.Context;

import java.util.HashMap;

public final class CameraViewRegistry
{
	private static HashMap<String, CameraPreviewView> cameras = new HashMap<String, CameraPreviewView>(8);
	
	/**
	 * Only drops the map entry; the view's camera is left as it is.
	 */
	public static void remove(String id)
	{
		if (cameras.containsKey(id))
		{
			cameras.remove(id);
		}
	}
	
	public static CameraPreviewView create(Context context, String id, int cropTop, int cropLeft, int width, int height)
	{
		CameraPreviewView camera = new CameraPreviewView(context, id, cropTop, cropLeft, width, height);
		cameras.put(id, camera);
		return camera;
	}

	public static CameraPreviewView get(String id)
	{
		return cameras.get(id);
	}
}
