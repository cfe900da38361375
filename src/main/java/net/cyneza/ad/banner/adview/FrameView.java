/*
 * A transparent overlay that sits on top of a banner. It shows a logo in the top-right corner,
 * turns green while pressed and holds a dark close panel with a button. Taps on the frame go to
 * FrameClickListener and taps on the button go to CloseClickListener. Both listeners read
 * bannerData, closePanel and clickRunnable directly, so those fields are package-visible.
 */
package net.cyneza.ad.banner.adview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.cyneza.ad.banner.form.Form;
import net.cyneza.ad.banner.res.ImageResources;

public class FrameView extends RelativeLayout {

    private ImageView logoView;
    private ImageButton closeButton;
    /**
     * Shared with both listeners, which switch it between VISIBLE and INVISIBLE.
     */
    RelativeLayout closePanel;
    /**
     * Stays null until setBannerVO is called; while it is null, frame taps are ignored.
     */
    Form bannerData;
    public Runnable clickRunnable;
    private OnClickListener frameClickListener = new FrameClickListener(this);
    private OnClickListener closeClickListener = new CloseClickListener(this);

    /**
     * Only the Context constructor calls initView; views made through these two get no background,
     * logo, close panel or click listener.
     */
    public FrameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        applyBackground();
        addLogo(context);
        // setEnabled runs before addCloseButton, while closePanel is still null; passing true
        // keeps the override from touching it.
        setEnabled(true);
        setClickable(true);
        addCloseButton(context);
        this.setOnClickListener(frameClickListener);
    }

    public void setBannerVO(Form bannerData) {
        this.bannerData = bannerData;
    }

    private void addLogo(Context context) {
        logoView = new ImageView(context);
        logoView.setScaleType(ImageView.ScaleType.CENTER);
        // The logo is decoded from an in-memory byte array; if decoding fails the bitmap is null
        // and the ImageView shows nothing.
        Bitmap logoBitmap = BitmapFactory.decodeByteArray(ImageResources.logoImage(), 0, ImageResources.logoImage().length);
        logoView.setImageBitmap(logoBitmap);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_RIGHT);
        params.addRule(ALIGN_PARENT_TOP);
        this.addView(logoView, params);
    }

    private void applyBackground() {
        StateListDrawable lis = new StateListDrawable();
        Bitmap bmp = Bitmap.createBitmap(1, 1,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.save();
        canvas.drawColor(Color.argb(0x44, 0, 0xff, 0));
        canvas.save();
        int pressedColor = Color.argb(0x44, 0, 0xff, 0);
        int normalColor = Color.argb(0, 0, 0, 0);
        // StateListDrawable uses the first entry that matches, so the pressed entry must come
        // before the empty catch-all; pressed shows green at alpha 0x44 (68 of 255), otherwise the
        // frame is fully transparent.
        lis.addState(new int[] { android.R.attr.state_enabled,
                android.R.attr.state_pressed }, new ColorDrawable(pressedColor));
        lis.addState(new int[] {}, new ColorDrawable(normalColor));
        this.setBackgroundDrawable(lis);
    }

    private void addCloseButton(Context context) {
        closePanel = new RelativeLayout(context);
        LayoutParams params = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        closePanel.setLayoutParams(params);
        // Alpha 180 of 255 dims the banner to about 70% black while the panel is shown.
        int overlayBackgroundColor = Color.argb(180, 0, 0, 0);
        closePanel.setBackgroundColor(overlayBackgroundColor);
        
        closeButton = new ImageButton(context);
        Bitmap btnBitmap = BitmapFactory.decodeByteArray(ImageResources.closeButtonImage(), 0, ImageResources.closeButtonImage().length);
        closeButton.setBackgroundDrawable(new BitmapDrawable(btnBitmap));
        closeButton.setOnClickListener(closeClickListener);
        
        // A fixed button of 220 by 50 pixels, aligned to the right and centred vertically in the
        // panel.
        LayoutParams btnParams = new LayoutParams(220, 50);
        btnParams.addRule(ALIGN_PARENT_RIGHT);
        btnParams.addRule(CENTER_VERTICAL);
        btnParams.bottomMargin = 20;
        closeButton.setLayoutParams(btnParams);
        
        // Stays hidden until FrameClickListener toggles it.
        closePanel.setVisibility(View.GONE);
        closePanel.addView(closeButton);
        addView(closePanel);
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling the frame also hides the close overlay; enabling leaves the overlay's
        // visibility as it is.
        if(!enabled){
            closePanel.setVisibility(View.INVISIBLE);
        }
    }

}
