package com.cydenia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cydenia.DraggableWebView.WebViewBuilder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the web views of the runtime by id: the builder of each (its settings, and the web view
 * once built) and the pages (named web views such as the hidden page of PluginManager). Used from
 * the main thread.
 */
public final class PageNavigator
{
	/**
	 * The activity that shows a web view of display mode 1 or 3 (extra "webview_id").
	 */
	public static Class<?> activityClass = CameraActivity.class;

	/**
	 * The activity that picks a picture for openImagePicker (extras "operation_type", "callback",
	 * "photo_path").
	 */
	public static Class<?> imagePickerActivity = CameraActivity.class;

	private static HashMap<String, WebViewBuilder> builders = new HashMap<String, WebViewBuilder>(8);

	private static HashMap<String, PageNavigator> pages = new HashMap<String, PageNavigator>(4);

	private final String name;

	private PageNavigator(String name)
	{
		this.name = name;
	}

	/**
	 * The page of this name, made on first use.
	 */
	public static PageNavigator getPage(String name)
	{
		PageNavigator page = pages.get(name);
		if (page == null)
		{
			page = new PageNavigator(name);
			pages.put(name, page);
		}
		return page;
	}

	/**
	 * Builds the page's web view (display mode 0, not shown), findable under the page's name.
	 */
	public final DraggableWebView createView(Context context)
	{
		return createBuilder(name, 0).build(context);
	}

	public static void clearPages()
	{
		pages.clear();
	}

	/**
	 * Registers a builder for a web view; the web view is made by build or open.
	 */
	public static WebViewBuilder createBuilder(String webViewId, int displayMode)
	{
		WebViewBuilder builder = new WebViewBuilder(webViewId, displayMode);
		builders.put(webViewId, builder);
		return builder;
	}

	public static WebViewBuilder getBuilder(String webViewId)
	{
		return builders.get(webViewId);
	}

	public static boolean existsWebView(String webViewId)
	{
		return builders.containsKey(webViewId);
	}

	/**
	 * The built web view of this id, or null.
	 */
	public static DraggableWebView findWebView(String webViewId)
	{
		WebViewBuilder builder = builders.get(webViewId);
		return builder == null ? null : builder.getWebView();
	}

	/**
	 * Whether the web view of this id is built, so that it has a context of its own.
	 */
	public static boolean hasContext(String webViewId)
	{
		return findWebView(webViewId) != null;
	}

	public static Context getContext(String webViewId)
	{
		DraggableWebView webView = findWebView(webViewId);
		return webView == null ? null : webView.getContext();
	}

	/**
	 * Shows the web view: display modes 1 and 3 in activityClass, 2 in a dialog; mode 0 is built
	 * anew and laid over the activity's content at its bounds.
	 */
	public static void openWebView(Context context, String webViewId)
	{
		WebViewBuilder builder = builders.get(webViewId);
		builder.open(context);
		DraggableWebView webView = builder.getWebView();
		if (webView != null && webView.getDisplayMode() == 0 && webView.getParent() == null
				&& context instanceof Activity)
		{
			((Activity) context).addContentView(webView, boundsParams(webView));
		}
	}

	/**
	 * Lays a web view out at its bounds in a FrameLayout (the whole frame while it has none).
	 */
	static FrameLayout.LayoutParams boundsParams(DraggableWebView webView)
	{
		Rect bounds = webView.getBounds();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				bounds.width() > 0 ? bounds.width() : ViewGroup.LayoutParams.MATCH_PARENT,
				bounds.height() > 0 ? bounds.height() : ViewGroup.LayoutParams.MATCH_PARENT);
		lp.leftMargin = bounds.left;
		lp.topMargin = bounds.top;
		return lp;
	}

	/**
	 * Closes the web view; its builder stays, so it can be opened again.
	 */
	public static void closeWebView(String webViewId)
	{
		WebViewBuilder builder = builders.get(webViewId);
		if (builder == null)
		{
			return;
		}
		DraggableWebView webView = builder.getWebView();
		if (webView != null && webView.getDisplayMode() == 0 && webView.getParent() != null)
		{
			((ViewGroup) webView.getParent()).removeView(webView);
		}
		builder.close();
	}

	public static void removeWebView(String webViewId)
	{
		closeWebView(webViewId);
		builders.remove(webViewId);
	}

	/**
	 * Closes every web view and forgets them.
	 */
	public static void destroyAll()
	{
		for (String webViewId : new ArrayList<String>(builders.keySet()))
		{
			removeWebView(webViewId);
		}
	}
}
