/*
 * Static shortcuts that forward logging to MyLog, and byte formatting and dp conversion to the two
 * Converter classes.
 */
package com.norbelia.common.utils;

import android.content.Context;

import com.norbelia.common.Converter;
import com.norbelia.common.MyLog;

public class Utils {

    public static void d(Object tag, String msg) {
        MyLog.d(tag, msg);
    }

    public static void e(Object tag, String msg) {
        MyLog.e(tag, msg);
    }

    public static String formatBytes(Context context, long bytes) {
        return Converter.formatBytes(context, bytes);
    }

    public static int dp2px(Context context, float dp) {
        // The cast truncates toward zero, so 10.75 px becomes 10.
        return (int) com.norbelia.common.graphic.Converter.dp2px(context, dp);
    }
}
