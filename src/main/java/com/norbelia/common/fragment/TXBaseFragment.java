/*
 * Abstract Fragment base that caches an IntentUtils instance on creation, routes snackbar and
 * toast display to static TXBaseActivity helpers using the hosting activity or context, and
 * reports each resume and pause to MobclickAgent.
 */
package com.norbelia.common.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.norbelia.common.activity.TXBaseActivity;
import com.norbelia.common.utils.IntentUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class TXBaseFragment extends Fragment {

    /**
     * Stays null until onCreate runs, so getIntentUtils returns null if called earlier.
     */
    private IntentUtils mIntentUtils;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context comes from the attached host, which exists by the time onCreate is called.
        mIntentUtils = IntentUtils.get(getContext());
    }

    public IntentUtils getIntentUtils() {
        return mIntentUtils;
    }


    protected void showSnackBar(final int contentViewId, final String msg, final int actionResId, final View.OnClickListener onClickListener, final boolean isLong) {
        TXBaseActivity.showSnackBar(getActivity(), contentViewId, msg, actionResId, onClickListener, isLong);
    }

    protected void showSnackBar(final int contentViewId, final int msgId, final boolean isLong) {
        // Resolves the string resource first, then reuses the String overload.
        showSnackBar(contentViewId, getString(msgId), isLong);
    }

    protected void showSnackBar(final int contentViewId, final String msg, final boolean isLong) {
        // Passes -1 and a null listener for the action arguments of the full helper.
        TXBaseActivity.showSnackBar(getActivity(), contentViewId, msg, -1, null, isLong);
    }

    /**
     * @param textId 文本的 id
     * @param toLong 是否长时间显示
     */
    protected void showToast(final int textId, final boolean toLong) {
        TXBaseActivity.showToast(getContext(), getString(textId), toLong);
    }

    /**
     * @param text   文本
     * @param toLong 是否长时间显示
     */
    protected void showToast(final String text, final boolean toLong) {
        TXBaseActivity.showToast(getContext(), text, toLong);
    }

    /*======================================== 集成友盟统计 ========================================*/
    @Override
    public void onPause() {
        super.onPause();
        // Runs after the framework pause, pairing with the onResume report below.
        MobclickAgent.onPause(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getContext());
    }
    /*======================================== 集成友盟统计 ========================================*/
}
