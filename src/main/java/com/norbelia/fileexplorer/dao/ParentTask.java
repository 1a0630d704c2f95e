/*
 * Base class for file operations that run as an AsyncTask. Each lifecycle stage (start, progress,
 * finish and an optional suspend) is forwarded to the given Handler as a message with one of the
 * MSG_ codes. Subclasses work on a private copy of the file list and record outcomes in the shared
 * Result object.
 */
package com.norbelia.fileexplorer.dao;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.norbelia.fileexplorer.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class ParentTask extends AsyncTask<Void, String, ParentTask.Result> {
    
    public static final int MSG_START = 1;
    public static final int MSG_FINISHED = 2;
    public static final int MSG_PROGRESS = 3;
    public static final int MSG_SUSPEND = 4;
    
    /**
     * Held weakly so the task does not keep the context alive. getContext can return null once the
     * context is collected, and onPreExecute needs it to be alive.
     */
    private WeakReference<Context> mRef;
    private List<ERFile> mFiles;
    private Result mResult;
    
    protected Handler mHandler;
    
    public class Result {
        public boolean success = true;
        public int count, skipped;
        public String message;
        public boolean showConfirm;
        public ParentTask suspendTask;
        public String exception;
    }
    
    @Override
    protected void onPreExecute() {
        mHandler.obtainMessage(MSG_START, getContext().getString(R.string.processing)).sendToTarget(); 
    }
    
    
    /**
     * Sends the same Result instance that getResult returns. A subclass calls this to report a
     * paused operation.
     */
    protected void onSuspend() {
        mHandler.obtainMessage(MSG_SUSPEND, mResult).sendToTarget();
    }
    
    @Override
    protected void onProgressUpdate(String... values) {
        // Only the first progress string is forwarded; any further values are dropped.
        mHandler.obtainMessage(MSG_PROGRESS, values[0]).sendToTarget();
    }
    
    @Override
    protected void onPostExecute(Result result) {
        mHandler.obtainMessage(MSG_FINISHED, result).sendToTarget();
    }
    
    public ParentTask(Context context, Handler handler, List<ERFile> list) {
        // Copied, so later changes to the caller's list do not affect the task.
        mFiles = new ArrayList<ERFile>(list);
        mRef = new WeakReference<Context>(context);
        mHandler = handler;
        mResult = new Result();
    }
    
    public Context getContext() {
        return mRef.get();
    }
    
    public List<ERFile> getFiles() {
        return mFiles;
    }
    
    public Result getResult() {
        return mResult;
    }
    
}
