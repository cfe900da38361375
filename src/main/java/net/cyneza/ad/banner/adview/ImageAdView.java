/*
 * Shows an image banner. It loads a bitmap from the app's private files, and at each layout it
 * scales that bitmap into a new bitmap the size of the view and uses it as the background.
 */
package net.cyneza.ad.banner.adview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.widget.RelativeLayout;

import java.io.FileInputStream;

import net.cyneza.ad.banner.form.Form;
import net.cyneza.ad.banner.form.ImageForm;
import net.cyneza.ad.banner.service.BannerLog;
import net.cyneza.ad.banner.service.SdkConfig;

public class ImageAdView extends RelativeLayout {
	/**
	 * The literal is never null, so TAG is always "----->".
	 */
	private static final String TAG = "----->" == null ? "ImageAdView" : "----->";
	private Bitmap bitmap;
	
	public void setBitmap(Bitmap bitmap){
		this.bitmap = bitmap;
	}
	
	public ImageAdView(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Layouts with zero size are skipped because createBitmap rejects a width or height of
		// zero.
		if(this.bitmap != null && r > l && b > t){
			Paint paint = new Paint();
			paint.setAntiAlias(true);//消除锯齿
			paint.setDither(true);//使位图与屏幕抖动
			paint.setColor(Color.WHITE);
			Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());//得到矩形
			Rect rect2 = new Rect(0, 0, r - l, b - t);//得到矩形
			Bitmap bitmap2 = Bitmap.createBitmap(r - l, b - t, Bitmap.Config.ARGB_8888);
			
			Canvas canvas = new Canvas(bitmap2);
			canvas.save();
			// With a corner radius of 0 this fills the whole target with opaque white, which
			// SRC_IN then replaces with the image's pixels.
			canvas.drawRoundRect(new RectF(rect2), 0, 0/*cornor*/, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			// The whole source is stretched to fit the view: a 640x100 image in a 320x50 view is
			// halved in both directions, and a different aspect ratio distorts it.
			canvas.drawBitmap(bitmap, rect, rect2, paint);//将bitmap画入到bitmap2中
			canvas.restore();
			BitmapDrawable drawable = new BitmapDrawable(bitmap2);
			this.setBackgroundDrawable(drawable);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}
	
	public void setData(Form bannerData){
		ImageForm imageBannerData = (ImageForm)bannerData;
		if(imageBannerData.imageFileName() != null){
			// A bitmap that is already set is reused, so the file is read at most once for each
			// view.
			if(bitmap == null){
				try {
					// openFileInput looks the name up in the app's private files directory; a
					// missing file throws, is only logged, and leaves the view without a
					// background.
					FileInputStream fis = SdkConfig.getInstance().getAppContext().openFileInput(imageBannerData.imageFileName());
					bitmap = BitmapFactory.decodeStream(fis);
					fis.close();
				} catch (Exception e) {
					BannerLog.logDebug(TAG, "[ImageAdView] setData() failed! bannerPicUrl="+imageBannerData.imageFileName()+" !"+e);
				}
			}
		}
		if(bitmap != null){
			setBitmap(bitmap);
		}
	}
	
	public static ImageAdView create(Context context, Form bannerData){
		ImageAdView imageAdView = null;
		if(bannerData != null){
			imageAdView = new ImageAdView(context);
			imageAdView.setData(bannerData);
		}
		return imageAdView;
	}
}
