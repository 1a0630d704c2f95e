package com.norbelia.common;

import android.util.Log;

/**
 * Debug and error log. The tag is an object: a String is used as it is, anything else gives its
 * class name.
 */
public class MyLog {

    private static String tag(Object tag) {
        return tag instanceof String ? (String) tag : tag.getClass().getSimpleName();
    }

    public static void d(Object tag, String msg) {
        Log.d(tag(tag), msg);
    }

    public static void e(Object tag, String msg) {
        Log.e(tag(tag), msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
