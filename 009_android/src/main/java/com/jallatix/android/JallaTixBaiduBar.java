package com.jallatix.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;

public final class JallaTixBaiduBar extends LinearLayout {

    private final Context context;
    private final EditText searchInput;
    private final ImageButton searchButton;
    private final ImageButton clearButton;
    private final SearchTextWatcher textWatcher;
    private final SearchKeyListener keyListener;
    private final ClearClickListener clickListener;

    public JallaTixBaiduBar(Context context) {
        super(context);
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.context = context;

        // 元素布局
        this.setBackgroundColor(Color.WHITE);
        this.searchButton = new ImageButton(context);
        try {
            this.searchButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            this.searchButton.setBackgroundDrawable(Drawable.createFromStream(this.context.getAssets().open("jallatix/baidu.png"), null));
        } catch (IOException e) {
            this.searchButton.setBackgroundDrawable(null);
            this.searchButton.setImageResource(17301600);
        }
        LayoutParams searchButtonLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        searchButtonLayout.setMargins(20, 0, 0, 0);
        searchButtonLayout.gravity = Gravity.CENTER_VERTICAL;
        this.searchButton.setLayoutParams(searchButtonLayout);
        this.addView(this.searchButton);

        this.searchInput = new EditText(context);
        LayoutParams searchInputLayout = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
        this.searchInput.setBackgroundDrawable(null);
        this.searchInput.setLayoutParams(searchInputLayout);
        this.searchInput.setSingleLine(true);
        this.searchInput.setHint("百度一下");
        this.addView(this.searchInput);

        this.textWatcher = new SearchTextWatcher();
        this.searchInput.addTextChangedListener(this.textWatcher);

        this.keyListener = new SearchKeyListener();
        this.searchInput.setOnKeyListener(this.keyListener);

        this.clearButton = new ImageButton(context);
        try {
            this.clearButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            this.clearButton.setBackgroundDrawable(Drawable.createFromStream(this.context.getAssets().open("jallatix/clear.png"), null));
        } catch (IOException e) {
            this.clearButton.setBackgroundDrawable(null);
            this.clearButton.setImageResource(17301533);
        }
        LayoutParams clearButtonLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        clearButtonLayout.setMargins(0, 0, 20, 0);
        clearButtonLayout.gravity = Gravity.CENTER_VERTICAL;
        this.clearButton.setLayoutParams(clearButtonLayout);
        this.clearButton.setVisibility(View.GONE);

        this.clickListener = new ClearClickListener();
        this.clearButton.setOnClickListener(this.clickListener);
        this.addView(this.clearButton);
    }

    public JallaTixBaiduBar(Context context,AttributeSet attr) {
        super(context,attr);
    	this.setOrientation(LinearLayout.HORIZONTAL);
        this.context = context;
        // 元素布局
        this.setBackgroundResource(17301526);
        this.searchButton = new ImageButton(context);
        try {
            this.searchButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            this.searchButton.setBackgroundDrawable(Drawable.createFromStream(this.context.getAssets().open("jallatix/baidu.png"), null));
        } catch (IOException e) {
            this.searchButton.setBackgroundDrawable(null);
            this.searchButton.setImageResource(17301600);
        }
        LayoutParams searchButtonLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        searchButtonLayout.gravity = Gravity.CENTER_VERTICAL;
        this.searchButton.setLayoutParams(searchButtonLayout);
        this.addView(this.searchButton);

        this.searchInput = new EditText(context);
        LayoutParams searchInputLayout = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
        this.searchInput.setBackgroundDrawable(null);
        this.searchInput.setLayoutParams(searchInputLayout);
        this.searchInput.setSingleLine(true);
        this.searchInput.setHint("百度一下");
        this.addView(this.searchInput);

        this.textWatcher = new SearchTextWatcher();
        this.searchInput.addTextChangedListener(this.textWatcher);

        this.keyListener = new SearchKeyListener();
        this.searchInput.setOnKeyListener(this.keyListener);

        this.clearButton = new ImageButton(context);
        try {
            this.clearButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            this.clearButton.setBackgroundDrawable(Drawable.createFromStream(this.context.getAssets().open("jallatix/clear.png"), null));
        } catch (IOException e) {
            this.clearButton.setBackgroundDrawable(null);
            this.clearButton.setImageResource(17301533);
        }
        LayoutParams clearButtonLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        clearButtonLayout.gravity = Gravity.CENTER_VERTICAL;
        this.clearButton.setLayoutParams(clearButtonLayout);
        this.clearButton.setVisibility(View.GONE);

        this.clickListener = new ClearClickListener();
        this.clearButton.setOnClickListener(this.clickListener);
        this.addView(this.clearButton);
    }

    final class SearchTextWatcher implements TextWatcher {

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public final void afterTextChanged(Editable s) {
            if (JallaTixBaiduBar.this.searchInput.length() == 0) {
                JallaTixBaiduBar.this.clearButton.setVisibility(View.GONE);
            } else {
                JallaTixBaiduBar.this.clearButton.setVisibility(View.VISIBLE);
            }
        }

    }

    final class SearchKeyListener implements android.view.View.OnKeyListener {
        @Override
        public final boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                JallaTixBaiduBar.this.onStartBaiduSearch();
                return true;
            }
            return false;
        }
    }

    final class ClearClickListener implements android.view.View.OnClickListener {

        @Override
        public final void onClick(View v) {
            JallaTixBaiduBar.this.searchInput.setText("");
        }
    }

    protected final void onStartBaiduSearch() {
        final String word = this.searchInput.getText().toString();
        final Intent intent = new Intent(this.context, JallaTixActivity.class);
        intent.putExtra("type", "baidu");
        intent.putExtra("keyword", word);
        this.context.startActivity(intent);
    }
}
