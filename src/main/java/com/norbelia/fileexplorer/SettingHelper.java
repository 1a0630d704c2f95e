/*
 * Wraps the preference store with typed accessors for the home folder, the saved navigation
 * position, and the hidden-file and folders-first switches, each with its own default.
 */
package com.norbelia.fileexplorer;

import android.content.Context;
import android.os.Environment;

import com.norbelia.common.model.EasyFile;
import com.norbelia.fileexplorer.dao.PreferenceHelper;

import java.io.File;

public class SettingHelper extends PreferenceHelper {
    public static final String KEY_DEFAULT_HOME_PATH = "key_default_home_path";
    public static final String KEY_NAVIGATION_POSITION = "key_navigation_position";
    public static final String KEY_SHOW_HIDDEN_FILE = "key_show_hidden_file";
    public static final String KEY_FOLDER_FIRST = "key_folder_first";

    public SettingHelper(Context ctx) {
        super(ctx);
    }

    /**
     * When no home path has been saved, the external storage root is used; the chosen path is then
     * passed through EasyFile's getSelfOrAvaiableParent before it is returned.
     */
    public File getHomePath() {
        return new EasyFile(getString(KEY_DEFAULT_HOME_PATH, Environment.getExternalStorageDirectory().getPath())).getSelfOrAvaiableParent();
    }

    public boolean setHomePath(File file) {
        return setString(KEY_DEFAULT_HOME_PATH, file.getPath());
    }

    public boolean setNavigationPosition(int pos) {
        return setInt(KEY_NAVIGATION_POSITION, pos);
    }

    public int getNavigationPosition() {
        return getInt(KEY_NAVIGATION_POSITION, 0);
    }

    public boolean showHiddenFile() {
        return getBoolean(KEY_SHOW_HIDDEN_FILE, false);
    }

    /**
     * Defaults to true, so folders sort ahead of files until this is turned off; FileComparator
     * reads it on every comparison that reaches the folder check.
     */
    public boolean isFolderFirst() {
        return getBoolean(KEY_FOLDER_FIRST, true);
    }
}
