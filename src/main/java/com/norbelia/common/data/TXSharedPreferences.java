package com.norbelia.common.data;

import android.content.Context;

import com.norbelia.fileexplorer.dao.PreferenceHelper;

/**
 * The library's name for the app's default preferences, with its theme switch.
 */
public class TXSharedPreferences extends PreferenceHelper {

    public TXSharedPreferences(Context ctx) {
        super(ctx);
    }

    public static TXSharedPreferences getDefault(Context context) {
        return new TXSharedPreferences(context);
    }

    public boolean isDarkTheme() {
        return getBoolean(KEY_THEME, false);
    }
}
