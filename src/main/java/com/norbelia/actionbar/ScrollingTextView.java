package com.norbelia.actionbar;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * This class is used in the layout files in place of a standard TextView. It automatically
 * scrolls itself if the contents are too long for the viewable area.
 *
 */
public class ScrollingTextView extends TextView {
	public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public ScrollingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ScrollingTextView(Context context) {
		super(context);
	}
	
	/**
	 * Always reporting focus lets a marquee-ellipsized TextView keep scrolling even while another
	 * view holds the real focus.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
	
	@Override
	protected void onFocusChanged(final boolean focused, final int direction, final Rect previouslyFocusedRect) {
		if (focused) {
			super.onFocusChanged(focused, direction, previouslyFocusedRect);  
		}
	}
	
	@Override
	public void onWindowFocusChanged(final boolean focused) {
		if (focused) {
			super.onWindowFocusChanged(focused);
		}
	}
}
