/*
 * Application subclass that, on startup, points the shared static TEMP_DIR at a "temp" folder
 * inside the disk cache directory returned by TXFile. It also creates, on demand, one
 * background-priority looper thread whose Handler every later caller reuses.
 */
package com.norbelia.common;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.norbelia.common.data.TXFile;

import java.io.File;

public class TXApplication extends Application {
    public static final String AUTHOR = "Sample Studio";

    public static final String URL_PRIVACY = "http://privacy.example/privacy";
    public static final String MAIL = "contact@mail.example";
    public static File TEMP_DIR;
    private Handler mSlowHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // TEMP_DIR stays null until onCreate has run.
        TEMP_DIR = new File(TXFile.getDiskCacheDir(this), "temp");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }

    /**
     * The first call starts a HandlerThread named after the caller's package at background
     * priority. Later calls return that same Handler and ignore their context argument.
     */
    public Handler getBackgroundHandler(Context context) {
        if (mSlowHandler == null) {
            HandlerThread handlerThread = new HandlerThread(context.getPackageName(), Process.THREAD_PRIORITY_BACKGROUND);
            handlerThread.start();
            mSlowHandler = new Handler(handlerThread.getLooper());
        }
        return mSlowHandler;
    }
}
