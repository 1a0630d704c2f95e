/*
 * Hosts a navigation drawer whose menu items each carry a File in their action view's tag;
 * choosing an item shows a FileFragment for that file in the content container. onCreate sets up
 * the toolbar, then the drawer, then shows an upgrade dialog. Selection is deferred: the item
 * listener stores the item and closes the drawer, and onDrawerClosed does the switch. The drawer
 * toggle is synced in onPostCreate and on configuration changes, and detached in onDestroy.
 */
package com.norbelia.fileexplorer.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.design.internal.NavigationMenuView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.norbelia.common.fragment.TXDialogFragment;
import com.norbelia.fileexplorer.BuildConfig;
import com.norbelia.fileexplorer.R;

import java.io.File;

public class MainActivity extends AppCompatActivity {
    private Toolbar mToolBar;

    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavView;
    private MenuItem mDrawerItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must run before setupDrawerLayout, because the toggle is built with mToolBar and would
        // otherwise get null.
        setupToolBar();
        setupDrawerLayout();
        init();
        showUpgrade();
    }

    private void showUpgrade() {
        TXDialogFragment.build(this).upgradeDialog(BuildConfig.DOWNLOAD_LINK).show(getSupportFragmentManager());
    }

    private void setupToolBar() {
        mToolBar = ((Toolbar) findViewById(R.id.view_toolbar));
        setSupportActionBar(mToolBar);
    }

    private void setupDrawerLayout(){
        mDrawerLayout = ((DrawerLayout) findViewById(R.id.view_drawer));
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolBar,
                                                            0, 0){
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // mDrawerItem is set only when an item was just picked, so closing the drawer by
                // swipe or back switches nothing.
                if (mDrawerItem != null)
                    selectDrawerItem(mDrawerItem.getItemId());
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        mNavView = ((NavigationView) findViewById(R.id.navigation));

        // Disable the scroll bar
        NavigationMenuView navigationMenuView = (NavigationMenuView) mNavView.getChildAt(0);
        if (navigationMenuView != null)
            navigationMenuView.setVerticalScrollBarEnabled(false);

        FileController.buildMenus(this, mNavView);
        // Remember the chosen item; it is opened once the drawer has closed
        mNavView.setNavigationItemSelectedListener(menuItem -> {
            mDrawerItem = menuItem;
            mDrawerLayout.closeDrawer(mNavView);
            // Returning false leaves the checked state to redirect, which marks the item only
            // after its fragment is committed.
            return false;
        });

        // Shows the local-files entry at startup, since no item is checked yet.
        selectDrawerItem(R.id.mnu_file_local);
    }

    private void init() {

    }

    private void selectDrawerItem(@IdRes int mnuId) {
        MenuItem item = mNavView.getMenu().findItem(mnuId);
        // A checked item is the one already shown, so picking it again changes nothing.
        // mDrawerItem is also left set in that case. An unknown id shows nothing but still clears
        // mDrawerItem.
        if (item == null || !item.isChecked()) {
            Fragment frm = null;
            if (item != null) {
                // The item's action view tag supplies the File handed to the new fragment.
                File file   = (File) item.getActionView().getTag();
                frm = FileFragment.newInstance(file);
            }

            if (frm != null)
                redirect(frm, mnuId);

            mDrawerItem = null;
        }
    }

    private void redirect(Fragment frm, @IdRes int mnuId) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        //--- Replace fragment ---
        ft.replace(R.id.view_container, frm, frm.getClass().getName()).commit();
        // An id of zero replaces the fragment without checking any menu item.
        if (mnuId != 0)
            mNavView.setCheckedItem(mnuId);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is already closed does it go to
        // the default handling.
        if (mDrawerLayout.isDrawerOpen(mNavView))
            mDrawerLayout.closeDrawer(mNavView);
        else
            super.onBackPressed();
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the toggle that setupDrawerLayout added as a drawer listener.
        mDrawerLayout.removeDrawerListener(mDrawerToggle);
    }
}
