/*
 * Base for preference screens. It reports pause and resume to MobclickAgent and start and stop to
 * EasyTracker, and startEnsureActivity delegates to TXBaseActivity. Unlike the other bases, it
 * creates no AQuery and keeps the default saving of instance state.
 */
package com.norbelia.holoeverywhere.ui;

import android.content.Intent;

import com.norbelia.common.activity.TXBaseActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.umeng.analytics.MobclickAgent;

import org.holoeverywhere.preference.PreferenceActivity;

public class PreferenceActivityBase extends PreferenceActivity
{

    public void startEnsureActivity(final Intent intent)
    {
        TXBaseActivity.startEnsureActivity(this, intent);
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

    @Override
    public void onStop()
    {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

}
