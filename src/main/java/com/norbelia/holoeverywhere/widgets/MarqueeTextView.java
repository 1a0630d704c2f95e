/*
 * A single-line text view that keeps its marquee scrolling by always reporting itself as focused.
 */
package com.norbelia.holoeverywhere.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		this.setSingleLine(true);
	}

	@Override
	public boolean isFocused() {

		// TextView only animates a marquee while the view is focused, so always answering true
		// keeps the text moving.
		return true;
	}

	/**
	 * Only gains of focus reach TextView, here and for window focus, so a loss of focus does not
	 * stop the marquee.
	 */
	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {

		// 焦点监听事件
		if (focused)
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	@Override
	public void onWindowFocusChanged(boolean focused) {

		// 窗口焦点监听事件
		if (focused)
			super.onWindowFocusChanged(focused);
	}

}
