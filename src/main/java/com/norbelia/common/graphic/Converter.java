/*
 * Converts dimension values to raw pixels with the default display's metrics, fetched anew on each
 * call; dp2px handles density-independent units.
 */
package com.norbelia.common.graphic;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

public class Converter {

	public static float dp2px(Context context, float val) {
		return getRawSize(context, TypedValue.COMPLEX_UNIT_DIP, val);
	}

	public static float getRawSize(Context context, int unit, float val) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		// For example, 10 dp on a display with density 2.0 gives 20.0 px.
		return TypedValue.applyDimension(unit, val, metrics);
	}
}
