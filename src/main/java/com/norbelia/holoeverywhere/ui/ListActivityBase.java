/*
 * Base for list activities. It creates an AQuery for the activity in onCreate, reports pause and
 * resume to MobclickAgent and start and stop to EasyTracker, and keeps no instance state.
 * Subclasses must call super.onCreate before they use listQuery.
 */
package com.norbelia.holoeverywhere.ui;

import android.content.Intent;
import android.os.Bundle;

import com.androidquery.AQuery;
import com.google.analytics.tracking.android.EasyTracker;
import com.umeng.analytics.MobclickAgent;

import org.holoeverywhere.app.ListActivity;

public class ListActivityBase extends ListActivity
{

    protected AQuery listQuery;

    public void startEnsureActivity(final Intent intent)
    {
        ActivityUtils.startEnsureActivity(this, intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        listQuery = new AQuery(this);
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
     * super is not called, so no view or fragment state is written to the bundle, and none is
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
