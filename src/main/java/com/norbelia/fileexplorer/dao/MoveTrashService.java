/*
 * Declares an IntentService that runs queued intents one at a time on its own worker thread. Its
 * onHandleIntent does nothing with the intent. Its message codes and notification extra keys are
 * public constants, and its notification and client fields are held but not assigned.
 */
package com.norbelia.fileexplorer.dao;

import android.app.IntentService;
import android.content.Intent;
import android.os.Messenger;
import android.support.v4.app.NotificationCompat;

public class MoveTrashService extends IntentService {
    
    public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;
    public static final int MSG_PROGRESS = 3;
    public static final int MSG_FINISHED = 4;
    private final int NID = 100;
    public static final String EXTRA_SMALL_ICON = NotificationCompat.EXTRA_SMALL_ICON;
    public static final String EXTRA_LARGE_ICON = NotificationCompat.EXTRA_LARGE_ICON;
    private NotificationCompat.Builder mBuilder;
    private int mSmallIcon;
    private int mLargeIcon;
    private String mTitle;
    private String mContent;
    private Messenger mClient;

    /**
     * The system creates a service through this constructor.
     */
    public MoveTrashService() {
        // Passes the simple class name to IntentService, which uses it to name the worker thread.
        this(MoveTrashService.class.getSimpleName());
    }

    public MoveTrashService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        
    }

}
