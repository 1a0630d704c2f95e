/*
 * Fills its bounds with one solid colour from the theme's colorAccent, resolved once at
 * construction; a theme without it gives 0, which is transparent.
 */
package com.norbelia.common.view.progress;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.norbelia.common.utils.UIUtils;

/**
 * A plain bar in the theme's accent colour.
 */
public class CircularIndeterminateProgressDrawable extends ColorDrawable {

    public CircularIndeterminateProgressDrawable(Context context) {
        super(UIUtils.resolveColor(context, android.R.attr.colorAccent));
    }
}
