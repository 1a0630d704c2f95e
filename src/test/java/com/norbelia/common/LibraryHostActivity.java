package com.norbelia.common;

import com.norbelia.common.activity.TXBaseActivity;

/**
 * An activity of an app that uses the library.
 */
public class LibraryHostActivity extends TXBaseActivity {

    public void enableExitTips() {
        setEnableExistTips(true);
    }
}
