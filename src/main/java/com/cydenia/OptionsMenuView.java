package com.cydenia;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The tool bar of a DraggableWebView: one button per item; a tap hands the item (its action
 * name: browser, close, next, previous, refresh, share, switch) to the listener.
 */
public final class OptionsMenuView extends LinearLayout {
	public interface OptionsMenuListener {
		void onItemSelected(String action);
	}

	private OptionsMenuListener listener;

	public OptionsMenuView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public final void setListener(OptionsMenuListener listener) {
		this.listener = listener;
	}

	public final void setItems(String[] items) {
		removeAllViews();
		if (items == null)
			return;
		for (final String item : items) {
			Button button = new Button(getContext());
			button.setText(item);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.onItemSelected(item);
				}
			});
			addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
