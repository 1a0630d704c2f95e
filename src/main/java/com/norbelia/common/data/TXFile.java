/*
 * Collects the files to delete, then go hands them to a DeleteTask with this object as its event
 * sink; the task's pre, progress and post events show, update and dismiss the optional dialog and
 * relay to the callback. The settings must be made before go.
 */
package com.norbelia.common.data;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.norbelia.common.fragment.TXDialogFragment;
import com.norbelia.common.io.DeleteTask;
import com.norbelia.common.io.FileInfo;
import com.norbelia.common.io.IOperationEvent;
import com.norbelia.common.io.TaskResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * File operations behind an optional progress dialog, reporting through a CallBack:
 * build(activity).progressDialog(res).delete(files).callback(cb).go().
 */
public class TXFile implements IOperationEvent {

    /**
     * In this class the result calls always pass a null bundle, and progress always reports -1 as
     * the percent.
     */
    public interface CallBack {
        void onFinished(String msg, Bundle resultData);

        void onFail(int resultCode, String msg, Bundle resultData);

        void onProgress(TXDialogFragment dialog, float percent, Bundle resultData);
    }

    private final Activity mActivity;
    private int mProgressRes;
    private TXDialogFragment mDialog;
    /**
     * Each delete call appends, so two calls queue both lists.
     */
    private List<FileInfo> mFiles = new ArrayList<>();
    private CallBack mCallBack;

    private TXFile(Activity activity) {
        mActivity = activity;
    }

    public static TXFile build(Activity activity) {
        return new TXFile(activity);
    }

    /**
     * The cache folder on external storage when it is there, else the internal one.
     */
    public static File getDiskCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    public TXFile progressDialog(int messageRes) {
        mProgressRes = messageRes;
        return this;
    }

    public TXFile delete(List<File> files) {
        for (File file : files) {
            mFiles.add(new FileInfo(file));
        }
        return this;
    }

    public TXFile callback(CallBack callBack) {
        mCallBack = callBack;
        return this;
    }

    public void go() {
        new DeleteTask(mActivity, mFiles, this).execute();
    }

    @Override
    public void onPreExecute() {
        // A zero resource means no dialog, which leaves mDialog null for the later events.
        if (mProgressRes != 0) {
            mDialog = TXDialogFragment.build(mActivity).setIndeterminate(true).message(mProgressRes).showProgress(true);
            mDialog.setCancelable(false);
            // Needs a FragmentActivity; any other Activity throws ClassCastException here once a
            // dialog is requested.
            mDialog.show(((FragmentActivity) mActivity).getSupportFragmentManager());
        }
    }

    @Override
    public void onProgressUpdate(String value) {
        if (mDialog != null) {
            mDialog.message(value);
        }
        if (mCallBack != null) {
            // The dialog passed is null when no dialog was requested.
            mCallBack.onProgress(mDialog, -1, null);
        }
    }

    @Override
    public void onPostExecute(TaskResult result) {
        if (mDialog != null) {
            // Allows dismissing even after the activity has saved its state.
            mDialog.dismissAllowingStateLoss();
        }
        if (mCallBack != null) {
            if (result.success) {
                mCallBack.onFinished(result.message, null);
            } else {
                // Failure always reports result code 0 with the task's message.
                mCallBack.onFail(0, result.message, null);
            }
        }
    }
}
