/*
 * Shows one text twice, in two overlapping grey single-line labels, and slides them left together
 * so the text appears to scroll. Any constructor builds both labels through initViews. setContent
 * writes the same string into both, and nothing moves until startScroll is called.
 */
package net.cyneza.ad.banner.adview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

class AdMarqueeView extends RelativeLayout {

    private TextView firstView;
    private TextView secondView;

    /**
     * Length in milliseconds of one pass of each slide. startScroll uses it for both labels so
     * they stay in step.
     */
    private int duration = 8000;

    public AdMarqueeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public AdMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AdMarqueeView(Context context) {
        super(context);
        initViews();
    }

    public void setContent(String adscontent) {
        firstView.setText(adscontent);
        secondView.setText(adscontent);
    }

    private void initViews() {


        // With clipping off, the labels still draw while they are translated partly outside this
        // layout's bounds instead of being cut at its edge.
        setClipToPadding(false);
        setClipChildren(false);

        firstView = new TextView(getContext());
        firstView.setTextColor(0xFFCCCCCC);
        firstView.setTextSize(12);
        firstView.setSingleLine(true);
        firstView.setEllipsize(TextUtils.TruncateAt.END);

        // -2 is WRAP_CONTENT for width and height. With no layout rules, both labels sit at the
        // top-left corner, one over the other.
        android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(
                -2, -2);
        addView(firstView, lp);

        secondView = new TextView(getContext());
        secondView.setTextColor(0xFFCCCCCC);
        secondView.setTextSize(12);
        secondView.setSingleLine(true);
        secondView.setEllipsize(TextUtils.TruncateAt.END);

        lp = new android.widget.RelativeLayout.LayoutParams(-2, -2);
        addView(secondView, lp);

    }

    public void startScroll() {

        // Offsets are fractions of the parent's width. The first label moves from its place (0) to
        // one parent width left (-1). The second, below, moves from one width right (1) into place
        // (0), so it takes over as the first leaves.
        TranslateAnimation ani1 = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
        ani1.setDuration(duration);
        ani1.setFillBefore(true);
        ani1.setFillAfter(true);
        // 30 repeats give 31 passes of 8000 ms each. Fill-before keeps the start position applied
        // during the 10000 ms start offset.
        ani1.setRepeatCount(30);
        ani1.setStartOffset(10000);
        firstView.startAnimation(ani1);

        TranslateAnimation ani2 = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
        ani2.setDuration(duration);
        ani2.setFillBefore(true);
        ani2.setFillAfter(true);
        ani2.setRepeatCount(30);
        ani2.setStartOffset(10000);
        secondView.startAnimation(ani2);
    }

}
