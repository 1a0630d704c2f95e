/*
 * Creates the shared settings helper at startup and keeps a clipboard of files picked for copy or
 * move, along with the move flag. onCreate creates the list, so the accessors work only after it
 * has run.
 */
package com.norbelia.fileexplorer;

import com.norbelia.common.TXApplication;
import com.norbelia.fileexplorer.dao.ERFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ERApplication extends TXApplication {
    public static String AD_UNITID = "ca-app-pub-0000000000000000/0000000000";
    public static SettingHelper PREF;
    public static final String FILE_PROVIDER_AUTHORITIES = "com.norbelia.common.fileprovider";

    private List<ERFile> mFilesToCopy;
    public boolean mIsMove;

    @Override
    public void onCreate() {
        super.onCreate();
        mFilesToCopy = new ArrayList<>();
        PREF = new SettingHelper(this);
    }

    public boolean holdCopyFiles() {
        return !mFilesToCopy.isEmpty();
    }

    public List<ERFile> getCopyFiles() {
        return mFilesToCopy;
    }

    /**
     * Replaces the earlier selection instead of appending to it, so only the latest pick is kept;
     * called with no files, the list ends up empty.
     */
    public void holdCopyFiles(boolean isMove, ERFile... data) {
        mFilesToCopy.clear();
        mFilesToCopy.addAll(Arrays.asList(data));
        mIsMove = isMove;
    }
}
