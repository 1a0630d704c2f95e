/*
 * Wraps the app's default SharedPreferences with typed getters and setters, plus named accessors
 * for individual settings. Each setter writes with commit, which blocks until the write is done
 * and returns whether it succeeded. Some keys get a package-name suffix, so each package has its
 * own value under the same prefix.
 */
package com.norbelia.fileexplorer.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHelper {
    
    private final static String KEY_SORT_STATE = "key_sort_state";
    public static final String KEY_THEME = "key_theme";
    public static final String KEY_NOTSHOW_RELEASE_TIPS = "key_notshow_release_tips";
    private static final String KEY_CREATED_SHORTCUT = "key_created_shortcut";
    private static final String KEY_DRAWER_GROUPEXPANDED_MASK = "key_drawer_groupexpanded_mask";
    private static final String KEY_SPLASH_SHOW_ACTION = "key_splash_show_action";
    private static final String KEY_APP_PROMOTE = "key_app_promote";
    private static final String KEY_DRAWER_NOT_COLLAPSE_MENU = "key_drawer_not_collapse_menu";
    
    private static PreferenceHelper mHelper;
    
    private SharedPreferences mPref;
    
    /**
     * Lazy singleton with no synchronization, so concurrent first calls could each create an
     * instance. The constructor is public, but every instance reads the same default preferences
     * file.
     */
    public static PreferenceHelper getInstance(Context context) {
        if(mHelper == null) {
            mHelper = new PreferenceHelper(context);
        }
        return mHelper;
    }
    
    public PreferenceHelper(Context ctx) {
        mPref = PreferenceManager.getDefaultSharedPreferences(ctx);
    }
    
    public String getSortState() {
        // An empty string means no sort state has been saved yet.
        return getString(KEY_SORT_STATE, "");
    }
    
    public boolean setSortState(String state) {
        return setString(KEY_SORT_STATE, state);
    }
    
    public boolean getBoolean(String key, boolean defaultValue) {
        return mPref.getBoolean(key, defaultValue);
    }
    
    public boolean setBoolean(String key, boolean value) {
        return mPref.edit().putBoolean(key, value).commit();
    }
    
    public String getString(String key, String defaultValue) {
        return mPref.getString(key, defaultValue);
    }
    
    public boolean setString(String key, String value) {
        return mPref.edit().putString(key, value).commit();
    }
    
    public long getLong(String key, long defaultValue) {
        return mPref.getLong(key, defaultValue);
    }
    
    public boolean setLong(String key, long value) {
        return mPref.edit().putLong(key, value).commit();
    }
    
    public int getInt(String key, int defaultValue) {
        return mPref.getInt(key, defaultValue);
    }
    
    public boolean setInt(String key, int value) {
        return mPref.edit().putInt(key, value).commit();
    }
    
    public boolean isNotShowRateTips() {
        return getBoolean(KEY_NOTSHOW_RELEASE_TIPS, false);
    }
    
    public boolean setNotShowRateTips(boolean notShow) {
        return setBoolean(KEY_NOTSHOW_RELEASE_TIPS, notShow);
    }
    
    public boolean setCreatedShortCut(boolean created) {
        return setBoolean(KEY_CREATED_SHORTCUT, created);
    }
    
    public boolean isCreatedShortCut() {
        return getBoolean(KEY_CREATED_SHORTCUT, false);
    }
    
    public boolean setNotShowAppPromote(String pkgName, boolean notShow) {
        // The key is the prefix, an underscore and the package name, e.g. "key_app_promote_"
        // followed by the package name.
        return setBoolean(KEY_APP_PROMOTE + "_" + pkgName, notShow);
    }
    
    public boolean isNotShowAppPromote(String pkgName) {
        return getBoolean(KEY_APP_PROMOTE + "_" + pkgName, false);
    }
    
    public int getSplashShowTime(Context context) {
        // Keyed by the given context's package name, and defaults to 3 when nothing has been
        // stored.
        return getInt(KEY_SPLASH_SHOW_ACTION + "_" + context.getPackageName(), 3);
    }
    
    public boolean setSplashShowTime(Context context, int value) {
        return setInt(KEY_SPLASH_SHOW_ACTION + "_" + context.getPackageName(), value);
    }
    
    public int getDrawerGroupExpandedMask() {
        // Defaults to 0, i.e. no bits set, when nothing has been saved.
        return getInt(KEY_DRAWER_GROUPEXPANDED_MASK, 0);
    }
    
    public boolean setDrawerGroupExpandedMask(int mask) {
        return setInt(KEY_DRAWER_GROUPEXPANDED_MASK, mask);
    }
    
    /**
     * Defaults to false when the key has never been written.
     */
    public boolean getDrawerNotCollapseMenu() {
        return getBoolean(KEY_DRAWER_NOT_COLLAPSE_MENU, false);
    }
}
