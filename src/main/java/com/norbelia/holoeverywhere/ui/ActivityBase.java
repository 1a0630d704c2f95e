/*
 * Base activity that gives subclasses an AQuery bound to the activity once onCreate has run. It
 * reports pause and resume to MobclickAgent and start and stop to EasyTracker, and writes no
 * instance state. Subclasses must call super.onCreate before they use activityQuery.
 */
package com.norbelia.holoeverywhere.ui;

import android.content.Intent;
import android.os.Bundle;

import com.androidquery.AQuery;
import com.norbelia.common.activity.TXBaseActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.umeng.analytics.MobclickAgent;

import org.holoeverywhere.app.Activity;

public class ActivityBase extends Activity
{

    protected AQuery activityQuery;

    public void startEnsureActivity(final Intent intent)
    {
        TXBaseActivity.startEnsureActivity(this, intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activityQuery = new AQuery(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    /**
     * super is not called, so no view or fragment state is written to the bundle, and none can be
     * restored when the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState)
    {
        // Cancel save instance state
    }

    @Override
    public void onStop()
    {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

}
