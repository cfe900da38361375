/*
 * Horizontal search bar made of a logo button, a single-line input and a clear button. A text
 * watcher shows the clear button only while the input has text. The Enter key, on key-up, starts
 * JallaTixActivity with type "baidu" and the typed text. Clearing empties the input, which hides
 * the clear button again through the same watcher. The code constructor and the XML constructor
 * build the same three children, with images from assets or system fallbacks. They differ in the
 * bar background, the margins and the input height.
 */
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

/**
 * 百度搜索框，增加了回车触发事件，以及图标资源加载
 *
 */
public final class JallaTixBaiduBar extends LinearLayout {
	/**
	 * Used to start the search activity; it is the context passed to the constructor.
	 */
	private final Context context;
	
	private final ImageButton clearButton;
	private final ImageButton logoButton;
	private final EditText searchInput;
	/**
	 * Listener instances are kept as fields, one of each per bar.
	 */
	private final ClearClickListener clickListener;
	private final SearchTextWatcher textWatcher;
	private final SearchKeyListener keyListener;
	
	/**
	 * Sends the raw input, which may be empty, to JallaTixActivity with type "baidu". No check is
	 * made on the text.
	 */
	protected final void onStartBaiduSearch() {
		String inputText = searchInput.getText().toString();
		Intent intent = new Intent(context, JallaTixActivity.class);
		intent.putExtra("type", "baidu");
		intent.putExtra("keyword", inputText);
		// Launched on every Enter release, so repeated presses start repeated activities.
		context.startActivity(intent);
	}
	
	final class SearchKeyListener implements View.OnKeyListener {
		private JallaTixBaiduBar owner;
		
		private SearchKeyListener() {
			this.owner = JallaTixBaiduBar.this;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the release is handled, so a single Enter press starts one search rather than
			// one on down and one on up. The down event returns false and passes on to the input.
			if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
				owner.onStartBaiduSearch();
				return true;
			}
			return false;
		}
		
	}
	
	final class ClearClickListener implements View.OnClickListener {
		private JallaTixBaiduBar owner;
		
		private ClearClickListener() {
			this.owner = JallaTixBaiduBar.this;
		}

		@Override
		public void onClick(View v) {
			// The empty text fires afterTextChanged, which then hides this button.
			JallaTixBaiduBar.this.searchInput.setText("");
		}
		
	}
	
	final class SearchTextWatcher implements TextWatcher {
		private JallaTixBaiduBar owner;
		
		private SearchTextWatcher() {
			this.owner = JallaTixBaiduBar.this;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The input's length decides visibility after each edit, including edits made by code.
			if (owner.searchInput.length() == 0) {
				owner.clearButton.setVisibility(View.GONE);
			} else {
				owner.clearButton.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	public JallaTixBaiduBar(Context context) {
		super(context);
		// Runs before any child is built, in both constructors.
		JallaTixManager.getInstance().initJallaTixManager(context);
		setOrientation(HORIZONTAL);
		this.context = context;
		setBackgroundColor(Color.WHITE);
		this.logoButton = new ImageButton(context);
		try {
			this.logoButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// Loads the logo from the app's jallatix/ assets. On IOException it drops the
			// background and uses the numbered image resource instead.
			this.logoButton.setBackgroundDrawable(Drawable.createFromStream(context.getAssets().open("jallatix/baidu.png"), null));
		} catch (IOException e) {
			this.logoButton.setBackgroundDrawable(null);
			// Android system drawable used when the asset cannot be opened.
			this.logoButton.setImageResource(android.R.drawable.ic_search_category_default);
		}
		LayoutParams buttonLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Margins are in pixels: 20 on the left of the logo.
		buttonLayout.setMargins(20, 0, 0, 0);
		buttonLayout.gravity = Gravity.CENTER_VERTICAL;
		this.logoButton.setLayoutParams(buttonLayout);
		addView(this.logoButton);
		
		searchInput = new EditText(context);
		// -1 is MATCH_PARENT; with weight 1 the input takes the space left between the two
		// wrap-content buttons.
		android.widget.LinearLayout.LayoutParams inputLayout = new android.widget.LinearLayout.LayoutParams(-1,
				LayoutParams.WRAP_CONTENT, 1);
		// Background removed so only the bar's own background shows.
		this.searchInput.setBackgroundDrawable(null);
		this.searchInput.setLayoutParams(inputLayout);
		this.searchInput.setSingleLine(true);
		this.searchInput.setHint("百度一下");
		addView(this.searchInput);
		
		this.textWatcher = new SearchTextWatcher();
		// The watcher is attached while the input is empty, which matches the clear button
		// starting out GONE.
		searchInput.addTextChangedListener(this.textWatcher);
		
		this.keyListener = new SearchKeyListener();
		this.searchInput.setOnKeyListener(this.keyListener);

		this.clearButton = new ImageButton(context);
		try {
			this.clearButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			this.clearButton.setBackgroundDrawable(Drawable.createFromStream(context.getAssets().open("jallatix/clear.png"), null));
		} catch (IOException e2) {
			this.clearButton.setBackgroundDrawable(null);
			this.clearButton.setImageResource(android.R.drawable.ic_delete);
		}
		LayoutParams clearLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 20 pixels on the right, mirroring the logo's left margin.
		clearLayout.setMargins(0, 0, 20, 0);
		clearLayout.gravity = Gravity.CENTER_VERTICAL;
		this.clearButton.setLayoutParams(clearLayout);
		// Hidden until the first character is typed.
		this.clearButton.setVisibility(View.GONE);
		
		this.clickListener = new ClearClickListener();
		this.clearButton.setOnClickListener(this.clickListener);
		addView(this.clearButton);
	}
	
	/**
	 * XML-inflated variant. The whole bar gets the system edit_text background, neither button
	 * gets margins, and the input fills the bar's height.
	 */
	public JallaTixBaiduBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		JallaTixManager.getInstance().initJallaTixManager(context);
		setOrientation(HORIZONTAL);
		this.context = context;
		
		setBackgroundResource(android.R.drawable.edit_text);
		this.logoButton = new ImageButton(context);
		try {
			this.logoButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			this.logoButton.setBackgroundDrawable(Drawable.createFromStream(context.getAssets().open("jallatix/baidu.png"), null));
		} catch (IOException e) {
			this.logoButton.setBackgroundDrawable(null);
			this.logoButton.setImageResource(android.R.drawable.ic_search_category_default);
		}
		// -2 is WRAP_CONTENT.
		android.widget.LinearLayout.LayoutParams buttonLayout = new android.widget.LinearLayout.LayoutParams(-2, -2);
		buttonLayout.gravity = Gravity.CENTER_VERTICAL;
		this.logoButton.setLayoutParams(buttonLayout);
		addView(this.logoButton);
		
		searchInput = new EditText(context);
		android.widget.LinearLayout.LayoutParams inputLayout = new android.widget.LinearLayout.LayoutParams(-1,
				LayoutParams.MATCH_PARENT, 1);
		this.searchInput.setBackgroundDrawable(null);
		this.searchInput.setLayoutParams(inputLayout);
		this.searchInput.setSingleLine(true);
		this.searchInput.setHint("百度一下");
		addView(this.searchInput);
		
		this.textWatcher = new SearchTextWatcher();
		searchInput.addTextChangedListener(this.textWatcher);
		
		this.keyListener = new SearchKeyListener();
		this.searchInput.setOnKeyListener(this.keyListener);

		this.clearButton = new ImageButton(context);
		try {
			this.clearButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			this.clearButton.setBackgroundDrawable(Drawable.createFromStream(context.getAssets().open("jallatix/clear.png"), null));
		} catch (IOException e) {
			this.clearButton.setBackgroundDrawable(null);
			this.clearButton.setImageResource(android.R.drawable.ic_delete);
		}
		// A new params object, because a LayoutParams instance is not shared between the two
		// buttons.
		buttonLayout = new android.widget.LinearLayout.LayoutParams(-2, -2);
		buttonLayout.gravity = Gravity.CENTER_VERTICAL;
		this.clearButton.setLayoutParams(buttonLayout);
		this.clearButton.setVisibility(View.GONE);
		
		this.clickListener = new ClearClickListener();
		this.clearButton.setOnClickListener(this.clickListener);
		addView(this.clearButton);
	}
}
