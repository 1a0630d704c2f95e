/*
 * Main-screen version of the expandable-list base. It sets up Umeng in onCreate, passes the back
 * key to ActivityUtils, and resets the back-press count in ActivityUtils each time a fragment is
 * attached.
 */
package com.norbelia.holoeverywhere.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class ExpandableListMainActivityBase extends ExpandableListActivityBase
{

    @Override
    public void onAttachFragment(final Fragment fragment)
    {
        super.onAttachFragment(fragment);
        ActivityUtils.resetBackPressedCount();
    }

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
