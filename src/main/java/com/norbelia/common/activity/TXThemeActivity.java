/*
 * Abstract base that picks the dark or light AppThemeBase style from TXSharedPreferences before
 * super.onCreate, so the theme is in place before any views are created.
 */
package com.norbelia.common.activity;

import android.os.Bundle;

import com.norbelia.common.R;
import com.norbelia.common.data.TXSharedPreferences;

abstract public class TXThemeActivity extends TXBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TXSharedPreferences tsp = TXSharedPreferences.getDefault(this);
        setTheme(tsp.isDarkTheme() ? (R.style.AppThemeBase) : (R.style.AppThemeBase_Light));
        super.onCreate(savedInstanceState);
    }
}
