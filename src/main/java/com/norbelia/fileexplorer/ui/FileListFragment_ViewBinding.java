/*
 * Binds only FileListFragment's mPrimaryTextColor, resolving textColorPrimary from a Context; no
 * views or listeners are held, so unbind has nothing to release.
 */
package com.norbelia.fileexplorer.ui;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.view.View;

import butterknife.Unbinder;

import com.norbelia.fileexplorer.R;

public class FileListFragment_ViewBinding implements Unbinder {
    /**
     * Takes a view for callers that have one and resolves the colour from that view's context.
     */
    @Deprecated
    @UiThread
    public FileListFragment_ViewBinding(FileListFragment target, View source) {
        this(target, source.getContext());
    }

    @UiThread
    public FileListFragment_ViewBinding(FileListFragment target, Context context) {
        target.mPrimaryTextColor = ContextCompat.getColor(context, R.color.textColorPrimary);
    }

    @Override
    @CallSuper
    public void unbind() {
    }
}
