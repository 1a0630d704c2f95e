package com.norbelia.common.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;

public class UIUtils {

    /**
     * The colour that the context's theme gives the attribute, 0 when it gives none.
     */
    public static int resolveColor(Context context, @AttrRes int attr) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }
}
