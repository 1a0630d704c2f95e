/*
 * Main-screen version of ActivityBase that sets up Umeng after the base onCreate and passes back
 * presses to ActivityUtils instead of the default handling.
 */
package com.norbelia.holoeverywhere.ui;

import android.os.Bundle;

public class MainActivityBase extends ActivityBase
{

    @Override
    public void onBackPressed()
    {
        ActivityUtils.handleOnBackPressed(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ActivityUtils.initUmeng(this);
    }

}
