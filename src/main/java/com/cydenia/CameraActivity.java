package com.cydenia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.FrameLayout;

import com.cydenia.plugin.CydeNiaCallbackContext;
import com.cydenia.plugin.Plugin;
import com.cydenia.util.CollectionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The runtime's activity. With "webview_id" it shows that web view (display modes 1 and 3, see
 * PageNavigator.activityClass). With "operation_type" it gets a picture for the page: a photo from
 * the camera app ("capture_picture", openCamera) or one picked from the gallery ("picker_picture",
 * openImagePicker); the picture is saved to "photo_path" and the page's "callback" is answered.
 */
public final class CameraActivity extends Activity {
	private CydeNiaCallbackContext callback;
	private String photoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String webViewId = intent.getStringExtra("webview_id");
		if (webViewId != null) {
			if (PageNavigator.getBuilder(webViewId) == null) {
				// the web view's builder did not survive the process being restarted
				finish();
				return;
			}
			DraggableWebView webView = PageNavigator.getBuilder(webViewId).build(this);
			webView.setHost(this);
			FrameLayout root = new FrameLayout(this);
			root.addView(webView, PageNavigator.boundsParams(webView));
			setContentView(root);
			return;
		}
		callback = (CydeNiaCallbackContext) intent.getSerializableExtra("callback");
		photoPath = intent.getStringExtra("photo_path");
		if (savedInstanceState != null)
			return;
		Intent request;
		if ("picker_picture".equals(intent.getStringExtra("operation_type"))) {
			request = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		} else {
			request = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		}
		try {
			startActivityForResult(request, 1);
		} catch (Exception e) {
			answer(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean saved = false;
		if (resultCode == RESULT_OK && data != null) {
			OutputStream out = null;
			InputStream in = null;
			try {
				File file = new File(photoPath);
				if (file.getParentFile() != null)
					file.getParentFile().mkdirs();
				out = new FileOutputStream(file);
				if (data.getData() != null) {
					// a picked picture is copied as it is
					in = getContentResolver().openInputStream(data.getData());
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;)
						out.write(buf, 0, n);
					saved = true;
				} else {
					// the camera app hands back its picture in the "data" extra
					Bitmap bitmap = (Bitmap) data.getExtras().get("data");
					saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				}
			} catch (Exception e) {
				saved = false;
			} finally {
				CollectionUtil.closeQuietly(in);
				CollectionUtil.closeQuietly(out);
			}
		}
		answer(saved);
	}

	private void answer(boolean saved) {
		if (callback != null)
			callback.sendStatus(saved ? Plugin.STATUS_OK : Plugin.STATUS_FAIL);
		finish();
	}
}
