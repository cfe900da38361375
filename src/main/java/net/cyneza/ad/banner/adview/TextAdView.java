/*
 * Text banner with an icon on the left, a single-line message beside it and a scrolling
 * AdMarqueeView line below, over a grey-to-black gradient. init builds the child views in a fixed
 * order and links them by numeric ids. setData then loads the icon from a private file and fills
 * the two text lines from the form.
 */
package net.cyneza.ad.banner.adview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.FileInputStream;

import net.cyneza.ad.banner.form.Form;
import net.cyneza.ad.banner.form.TextForm;
import net.cyneza.ad.banner.service.BannerLog;
import net.cyneza.ad.banner.service.SdkConfig;

public class TextAdView extends RelativeLayout implements View.OnClickListener {
    /**
     * Always "----->" because the literal is never null.
     */
    private static final String TAG = "----->" == null ? "TextAdView" : "----->";
	private ImageView iconView;
	private TextView messageView;
	private AdMarqueeView titleView;
	private Bitmap iconBitmap;

	public TextAdView(Context context) {
		super(context);
		init();
	}
	
	public void setData(Form bannerData){
		// A form that is not a TextForm throws ClassCastException here.
		TextForm textBannerData = (TextForm)bannerData;
		// Unlike ImageAdView, this re-reads the file on every call and overwrites iconBitmap each
		// time.
		if(textBannerData.textFileName() != null && textBannerData.textFileName().length() > 0){
			try {
				FileInputStream fis = SdkConfig.getInstance().getAppContext().openFileInput(textBannerData.textFileName());
				iconBitmap = BitmapFactory.decodeStream(fis);
				fis.close();
			} catch (Exception e) {
				BannerLog.logDebug(TAG, "[TextAdView] setData() failed! iconUrl="+bannerData.iconUrl+" !"+e);
			}
		}
		if(iconBitmap != null){
			iconView.setImageBitmap(iconBitmap);
		}
		// The form's subtitle goes to the scrolling line and its title to the message line above
		// it.
		titleView.setContent(bannerData.subtitle);
		messageView.setText(bannerData.title);
	}
	
	private void init(){
		initBackground();
		initIcon();
		initMessage();
		initTitle();
		startMarquee();
		this.setOnClickListener(this);
	}

	private void initBackground(){
		int bitmapWidth = 100;
		int bitmapHeight = 100;
		Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		// 167,167,167 -> 3,3,3
		int color1 = Color.rgb(167,167,167);
		int color2 = Color.rgb(3,3,3);
		int[] colors = {color1, color2};
		// Drawn once into a 100x100 bitmap, from grey 167 at the top to 3 at the bottom;
		// BitmapDrawable stretches it to the size of the view.
		LinearGradient shader = new LinearGradient(0, 0, 0, bitmapHeight, colors, null, Shader.TileMode.REPEAT);
		Paint paint = new Paint();
		paint.setShader(shader);
		Canvas canvas = new Canvas(bitmap);
		canvas.save();
		canvas.drawRect(new Rect(0, 0, bitmapWidth, bitmapHeight), paint);
		canvas.restore();
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
		this.setBackgroundDrawable(bitmapDrawable);
	}
	
	private void initIcon(){
		iconView = new ImageView(getContext());
		// Ids 257, 258 and 259 tie the layout rules together: the message is placed right of 257,
		// and the title sits below 258 and aligns with it, so changing one id breaks the others.
		iconView.setId(257);
		LayoutParams params = new LayoutParams(50, 50);
		params.addRule(ALIGN_PARENT_LEFT);
		params.addRule(CENTER_VERTICAL);
		params.leftMargin = 10;
		addView(iconView, params);
	}
	
	private void initMessage(){
		messageView = new TextView(getContext());
		messageView.setId(258);
		messageView.setTextColor(Color.WHITE);
		messageView.setTextSize(15);
		messageView.setSingleLine(true);
		messageView.setEllipsize(TextUtils.TruncateAt.END);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RIGHT_OF, 257);
		params.addRule(ALIGN_PARENT_TOP);
		params.setMargins(10, 10, 10, 5);
		// This replaces the top margin from setMargins, leaving 10 left, 2 top, 10 right and 5
		// bottom.
		params.topMargin = 2;
		addView(messageView, params);
	}
	
	private void initTitle(){
		titleView = new AdMarqueeView(getContext());
		titleView.setId(259);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_LEFT, 258);
		params.addRule(BELOW, 258);
		// Moves the title 10 pixels to the right of the left edge it shares with the message.
		params.leftMargin = 10;
		addView(titleView, params);
	}
	
	public void setIconBitmap(Bitmap iconBitmap){
		this.iconBitmap = iconBitmap;
		iconView.setImageBitmap(this.iconBitmap);
	}
	
	public void setTitle(String title){
		titleView.setContent(title);
	}
	
	public void setMsg(String msg){
		messageView.setText(msg);
	}
	
	public void startMarquee(){
		titleView.startScroll();
	}
	
	public static TextAdView create(Context context, Form bannerData){
		TextAdView textAdView = null;
		if(bannerData != null){
			textAdView = new TextAdView(context);
			textAdView.setData(bannerData);
			// Scrolling already starts in init; this call starts it again after the content is
			// set.
			textAdView.startMarquee();
		}
		return textAdView;
	}

	@Override
	public void onClick(View v) {
	}
}
