/*
 * Shows a single popup menu anchored to a view, marking one item as checked and routing every item
 * click to one listener. The caller's context is kept weakly in one shared instance, and opening a
 * menu first dismisses the one shown before it.
 */
package com.norbelia.common.utils;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * A singleton that keeps the latest caller's context weakly and shows one popup at a time.
 */
public final class MenuUtils {

    private static MenuUtils sMenuUtils;
    private WeakReference<Context> mContext;
    private PopupMenu mPopupMenu;

    private MenuUtils(Context context) {
        mContext = new WeakReference<>(context);
    }

    public static MenuUtils get(Context context) {
        if (sMenuUtils == null) {
            sMenuUtils = new MenuUtils(context);
        } else if (sMenuUtils.mContext.get() != context) {
            // The instance is reused and only its context is swapped, so a popup that is still
            // open stays tracked for the next dismissal.
            sMenuUtils.mContext = new WeakReference<>(context);
        }
        return sMenuUtils;
    }

    private void dismiss() {
        if (mPopupMenu != null) mPopupMenu.dismiss();
    }

    public void show(View anchor, int menuId, MenuItem.OnMenuItemClickListener listener, int checkedOrderId) {
        dismiss();
        mPopupMenu = new PopupMenu(mContext.get(), anchor);
        mPopupMenu.inflate(menuId);
        Menu menu = mPopupMenu.getMenu();
        // When no item's order matches checkedOrderId, the first item is checked; when several
        // match, the last one wins. The menu must have at least one item.
        int checkedIndex = 0;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem mi = menu.getItem(i);
            mi.setOnMenuItemClickListener(listener);
            if (mi.getOrder() == checkedOrderId) {
                checkedIndex = i;
            }
        }

        menu.getItem(checkedIndex).setChecked(true);
        mPopupMenu.show();

    }
}
