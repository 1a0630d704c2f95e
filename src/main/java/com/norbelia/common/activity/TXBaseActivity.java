/*
 * Base for the app's activities. It caches the notification service, reports each pause and resume
 * to MobclickAgent, and finishes when the toolbar Home item is tapped. It also offers helpers for
 * toasts, snackbars, popup menus and activity launches that check for a handler first. When exit
 * tips are enabled, Back first pops the fragment back stack, then asks performBeforeExistAction,
 * and only then needs a second press within TIPS_DURATION to finish.
 */
package com.norbelia.common.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.norbelia.common.R;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.TimeUnit;

public abstract class TXBaseActivity extends AppCompatActivity {
    /**
     * The window of 2000 ms in which a second Back press finishes the activity.
     */
    private static final long TIPS_DURATION = TimeUnit.SECONDS.toMillis(2);
    private boolean mEnableExistTips;
    private long mLastTipsTime;
    private PopupMenu mPopupMenu;
    /**
     * Set in onCreate, so getNotificationManager returns null before that.
     */
    private NotificationManager mNM;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    protected NotificationManager getNotificationManager() {
        return mNM;
    }

    protected void setEnableExistTips(boolean entableToast) {
        mEnableExistTips = entableToast;
    }

    /**
     * Example with tips on and nothing left to pop: a press at t=0 shows the toast and stores 0; a
     * press at t=1500 ms is within 2000 ms and finishes; a press at t=2500 ms shows the toast
     * again. With tips off, the framework's Back handling runs unchanged.
     */
    @Override
    public void onBackPressed() {
        if (mEnableExistTips) {
            if (!getSupportFragmentManager().popBackStackImmediate()
                    && !performBeforeExistAction()) {
                if (System.currentTimeMillis() - mLastTipsTime > TIPS_DURATION) {
                    showToast(R.string.click_again_exit, false);
                    mLastTipsTime = System.currentTimeMillis();
                } else {
                    finish();
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Subclasses return true when they consumed the Back press themselves, which stops the exit
     * toast and finish.
     */
    public boolean performBeforeExistAction() {
        return false;
    }

    /**
     * Because super is not called, neither this class nor the framework base writes anything into
     * outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    protected void showToast(int resText, boolean isLong) {
        showToast(this, getString(resText), isLong);
    }

    public void showToast(String text, boolean isLong) {
        showToast(this, text, isLong);
    }

    public static void showToast(Context context, int resText, boolean isLong) {
        showToast(context, context.getString(resText), isLong);
    }

    public static void showToast(Context context, String text, boolean isLong) {
        Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public void showSnackBar(@IdRes int viewId, @StringRes int resId, boolean isLong) {
        showSnackBar(this, viewId, getString(resId), -1, null, isLong);
    }

    public void showSnackBar(@IdRes int viewId, String message, boolean isLong) {
        showSnackBar(this, viewId, message, -1, null, isLong);
    }

    /**
     * An action of -1 falls back to the platform "OK" label. A null listener still shows the
     * button, and tapping it only dismisses the snackbar.
     */
    public static void showSnackBar(final FragmentActivity context, @IdRes int viewId, String message, @StringRes int action, final View.OnClickListener onClickListener, boolean isLong) {
        Snackbar snackbar = Snackbar.make(context.findViewById(viewId), message, isLong ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT);
        snackbar.setAction(action == -1 ? android.R.string.ok : action, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });
        snackbar.show();
    }

    public static boolean startEnsureActivity(Context context, Intent intent) {
        return startEnsureActivity(context, intent, R.string.activity_not_found);
    }

    /**
     * If no installed activity resolves the intent, the method shows the noNodeTips toast instead
     * of launching and returns false. Otherwise it starts the intent and returns true.
     */
    public static boolean startEnsureActivity(Context context, Intent intent, int noNodeTips) {
        boolean returnState = true;
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            TXBaseActivity.showToast(context, noNodeTips, true);
            returnState = false;
        } else {
            context.startActivity(intent);
        }
        return returnState;
    }

    /**
     * Any earlier popup is dismissed first, so only one is open at a time. Items are matched to
     * checkedItemId by their menu order, not their id. If none matches, the first item is checked.
     */
    public void showPopupMenu(View anchorView, int mnuRes, MenuItem.OnMenuItemClickListener onMenuItemClickListener, int checkedItemId) {
        if (mPopupMenu != null) {
            mPopupMenu.dismiss();
        }
        mPopupMenu = new PopupMenu(this, anchorView);
        Menu menu = mPopupMenu.getMenu();
        getMenuInflater().inflate(mnuRes, menu);
        boolean matchChecked = false;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            menuItem.setOnMenuItemClickListener(onMenuItemClickListener);
            if (menuItem.getOrder() == checkedItemId) {
                menuItem.setChecked(true);
                matchChecked = true;
            }
        }
        if (!matchChecked && menu.size() > 0) {
            menu.getItem(0).setChecked(true);
        }
        mPopupMenu.show();
    }

    /**
     * Each item gets id 0 and its array index as order, so checkedItemId is an index here. Unlike
     * the resource variant, no item is checked when none matches.
     */
    public void showPopupMenu(View anchorView, CharSequence[] menuitems, MenuItem.OnMenuItemClickListener onMenuItemClickListener, int checkedItemId) {
        if (mPopupMenu != null) {
            mPopupMenu.dismiss();
        }
        mPopupMenu = new PopupMenu(this, anchorView);
        for (int i = 0; i < menuitems.length; i++) {
            MenuItem item = mPopupMenu.getMenu().add(Menu.NONE, 0, i, menuitems[i]);
            if (item.getOrder() == checkedItemId) {
                item.setChecked(true);
            }
            item.setOnMenuItemClickListener(onMenuItemClickListener);
        }
        mPopupMenu.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handle;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handle = true;
                break;
            default:
                handle = super.onOptionsItemSelected(item);
                break;
        }
        return handle;
    }
}
