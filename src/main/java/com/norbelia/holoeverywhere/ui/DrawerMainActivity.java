/*
 * Abstract main activity whose navigation drawer is an expandable list. Subclasses fill the
 * DrawerBuilder in onBindData. A click on a drawer entry either swaps the fragment in the content
 * frame and sets the title, or runs the entry's own child listener. onCreate restores the expanded
 * groups from a bitmask in DrawerStateStore and links a drawer toggle to the home button. A
 * license check runs on each start and is torn down on stop; its callbacks hide the ad view, or
 * load an ad when an ad unit id is set.
 */
package com.norbelia.holoeverywhere.ui;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.norbelia.holoeverywhere.AdListener;
import com.norbelia.holoeverywhere.DrawableIds;
import com.norbelia.holoeverywhere.DrawerStateStore;
import com.norbelia.holoeverywhere.LayoutIds;
import com.norbelia.holoeverywhere.LicenseChecker;
import com.norbelia.holoeverywhere.ViewIds;
import com.norbelia.holoeverywhere.widgets.EasyAdView;

import org.holoeverywhere.widget.ExpandableListView;
import org.holoeverywhere.widget.ExpandableListView.OnChildClickListener;
import org.holoeverywhere.widget.ExpandableListView.OnGroupClickListener;

public abstract class DrawerMainActivity extends ExpandableListMainActivityBase implements AdListener,
        OnChildClickListener, OnGroupClickListener
{

    LicenseChecker licenseChecker;

    private EasyAdView adView;

    ExpandableAdapter adapter;
    private ActionBarDrawerToggle drawerToggle;

    private DrawerBuilder drawerBuilder;

    private DrawerLayout drawerLayout;

    /**
     * title is set only by setDefaultTitle. currentTitle also follows every setTitle call.
     */
    CharSequence title;

    CharSequence currentTitle;

    DrawerStateStore drawerState;

    public DrawerBuilder getDrawerBuilder()
    {
        return drawerBuilder;
    }

    public LicenseChecker getLVL()
    {
        return licenseChecker;
    }

    public boolean isDrawerOpen()
    {
        // drawerLayout is assigned near the end of onCreate, so this must not be called before
        // that.
        return drawerLayout.isDrawerOpen(getExpandableListView());
    }

    /**
     * Called once from onCreate, after the builder and adapter exist and before the adapter is set
     * on the list. Subclasses add their groups and items to the builder here.
     */
    protected abstract void onBindData(DrawerBuilder builder);

    @Override
    public boolean onChildClick(final ExpandableListView parent, final View v, final int groupPosition,
            final int childPosition, final long id)
    {
        // A fragment on the entry takes priority over its child listener. For any non-null entry
        // the drawer closes and the click counts as handled, even if the entry has neither. A null
        // entry returns false, so the list applies its default handling.
        final DrawerItem item = adapter.getChild(groupPosition, childPosition);
        if (item != null)
        {
            if (item.fragment != null)
            {
                replaceFragment(item.fragment, false);
                setTitle(item.title);
            }
            else if (item.onChildClickListener != null)
            {
                item.onChildClickListener.onChildClick(parent, v, groupPosition, childPosition, id);
            }
            drawerLayout.closeDrawer(getExpandableListView());
            return true;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(final Configuration config)
    {
        super.onConfigurationChanged(config);
        drawerToggle.onConfigurationChanged(config);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.drawer_main);
        drawerState = new DrawerStateStore(this);
        // Looks up the system action bar title view by identifier. If nothing is found, the title
        // keeps its default ellipsizing.
        final TextView titleTextView = (TextView) getWindow().findViewById(
                Resources.getSystem().getIdentifier("action_bar_title", ViewIds.class.getSimpleName(), "android"));
        if (null != titleTextView)
        {
            titleTextView.setEllipsize(TruncateAt.MIDDLE);
        }

        /** 广告和授权 **/
        drawerBuilder = new DrawerBuilder(this);
        licenseChecker = new LicenseChecker(this, this);
        adView = (EasyAdView) findViewById(ViewIds.adview);
        if (null != adView)
        {
            // closeBannerListener is a field initializer, so it already exists when onCreate
            // passes it here.
            adView.setOnCloseBannerListner(closeBannerListener);
        }

        /** 使用Support ActionBar作为导航器 **/
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        /** 显示drawer **/
        adapter = new ExpandableAdapter(this);
        onBindData(drawerBuilder);
        getExpandableListView().setAdapter(adapter);
        getExpandableListView().setOnChildClickListener(this);
        getExpandableListView().setOnGroupClickListener(this);

        // Bit i of the mask marks group i as expanded. For example, with a mask of 5 (binary 101)
        // and three groups, the loop visits indices 2, 1 and 0 and expands groups 2 and 0.
        final int groupExpandedMask = drawerState.getDrawerGroupExpandedMask();
        for (int index = adapter.getGroupCount(); --index >= 0;)
        {
            final int pow2index = (int) Math.pow(2, index);
            // The AND equals pow2index only when that single bit is set in the mask.
            if (pow2index == (pow2index & groupExpandedMask))
            {
                getExpandableListView().expandGroup(index);
            }
        }
        drawerLayout = (DrawerLayout) findViewById(ViewIds.drawer_layout);
        // onConfigurationChanged, onOptionsItemSelected and onPostCreate all use drawerToggle, so
        // it must be created here in onCreate.
        drawerToggle = new DrawerToggle(this, this, drawerLayout, DrawableIds.ic_drawer, 0, 0);
        drawerLayout.setDrawerListener(drawerToggle);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (adView != null)
        {
            adView.onDestroy();
        }
    }

    @Override
    public boolean onGroupClick(final ExpandableListView parent, final View v, final int groupPosition,
            final long id)
    {
        // Only a group with no children and a fragment is handled here. For any other group,
        // returning false lets the list expand or collapse it.
        final DrawerItem item = adapter.getGroup(groupPosition);
        if (item.isChildenEmpty())
        {
            if (item.fragment != null)
            {
                replaceFragment(item.fragment, false);
                setTitle(item.title);
                drawerLayout.closeDrawer(getExpandableListView());
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        if (drawerToggle.onOptionsItemSelected(item))
        {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (adView != null)
        {
            adView.onPause();
        }
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Brings the drawer indicator in line with the drawer's open or closed state once onCreate
        // has finished.
        drawerToggle.syncState();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (adView != null)
        {
            adView.onResume();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Each start runs a new check, and onStop ends it with destory, so a check lives only
        // between start and stop.
        licenseChecker.doCheck();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        licenseChecker.destory();
    }

    /**
     * When addToBackStack is false, every existing entry is popped first so the new fragment
     * becomes the root; with two entries, for example, the loop pops twice. popBackStack is
     * asynchronous. commit returns the back stack entry id when the transaction was added to the
     * back stack, and a negative number otherwise.
     */
    public int replaceFragment(final Fragment fragment, final boolean addToBackStack)
    {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(ViewIds.content_frame, fragment);
        if (addToBackStack)
        {
            transaction.addToBackStack(null);
        }
        else
        {
            int count = getSupportFragmentManager().getBackStackEntryCount();
            while (--count >= 0)
            {
                getSupportFragmentManager().popBackStack();
            }
        }
        return transaction.commit();
    }

    /**
     * Sets both title fields but does not change the action bar. Use setTitle to display a title.
     */
    public void setDefaultTitle(final String title)
    {
        this.title = title;
        this.currentTitle = title;
    }

    @Override
    public void setTitle(final CharSequence title)
    {
        currentTitle = title;
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void allow()
    {
        if (adView != null)
        {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public void failure(final int layoutId, final int viewId)
    {
        // An ad loads only when the builder has a non-empty ad unit id and the layout contains an
        // ad view.
        if (!TextUtils.isEmpty(drawerBuilder.adUnitId) && adView != null)
        {
            adView.loadAd(this, drawerBuilder.adUnitId);
        }
    }

    final View.OnClickListener closeBannerListener = new BannerCloseListener(this);

}
