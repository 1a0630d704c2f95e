/*
 * Builds a list screen on top of the permission fragment, with swipe refresh, a progress bar, an
 * empty view and a no-connection view. ensureStatusView picks which of these is visible from
 * mListShown, the adapter's item count, mNoConnectionViewEnabled and network availability. It runs
 * on setListShown, on adapter changes reported through the observer, and on connectivity
 * broadcasts. The broadcast receiver is registered when the content view is created and
 * unregistered in onDestroyView.
 */
package com.norbelia.common.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.norbelia.common.R;
import com.norbelia.common.utils.NetworkUtils;

/**
 * {@link TXRecyclerFragment} 支持空视图，内容视图，断网视图，Loading视图
 */
public abstract class TXRecyclerFragment extends TXPermissionFragment {

    /**
     * Found inside the inflated list layout, and holds both the list and the empty view.
     */
    private ViewGroup rootView;
    private ProgressBar progressBar;
    private AppCompatTextView noConnectionView;

    private View emptyView;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Off by default, so an empty list shows the empty view even without a network.
     */
    private boolean mNoConnectionViewEnabled;
    /**
     * Stays false until setListShown(true) or the first setAdapter; while false, the progress bar
     * shows and both status views stay hidden.
     */
    private boolean mListShown;

    /**
     * Assigned only in setupViews, so setEmptyText and setEmptyIcon work even after a custom empty
     * view replaces it. They throw only before setupViews has run.
     */
    private View standardEmptyView;
    private RecyclerView.Adapter mAdapter;
    private ConnectivityReceiver mConnectivityReceiver;
    private RecyclerView.ItemDecoration mItemDecoration;

    /**
     * Only count-changing and full-change events re-evaluate status; item-changed and move events
     * keep the default no-op.
     */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            ensureStatusView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            ensureStatusView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            ensureStatusView();
        }
    };

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // setupViews must run before setEmptyText and setEmptyIcon, since both need
        // standardEmptyView.
        View rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        setupViews(rootView);
        setEmptyText(R.string.no_records);
        // Zero hides the icon, leaving only the text.
        setEmptyIcon(0);
        // Registered once per view creation and paired with the unregister in onDestroyView.
        registerConnectivityReceiver();
        return rootView;
    }

    protected ViewGroup getRootView() {
        return rootView;
    }

    private void setupViews(View view) {
        rootView = (ViewGroup) view.findViewById(android.R.id.content);
        noConnectionView = (AppCompatTextView) view.findViewById(R.id.view_no_connection);

        recyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        recyclerView.setHasFixedSize(true);
        standardEmptyView = View.inflate(getContext(), R.layout.view_empty_icon, null);
        // Puts the standard empty view into the root, hidden until ensureStatusView decides
        // otherwise.
        setEmptyView(standardEmptyView);

        progressBar = (ProgressBar) view.findViewById(android.R.id.progress);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.rootview);
        // Pull-to-refresh stays off until setOnSwipeRefreshListener receives a listener.
        mSwipeRefreshLayout.setEnabled(false);
    }

    public void setNoConnectionViewEnabled(boolean enabled) {
        this.mNoConnectionViewEnabled = enabled;
    }

    public void setColorSchemeResources(@ColorRes int... colorResIds) {
        mSwipeRefreshLayout.setColorSchemeResources(colorResIds);
    }

    public void setRefreshing(boolean refreshing) {
        mSwipeRefreshLayout.setRefreshing(refreshing);
    }

    public void setOnSwipeRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        // A null listener turns the gesture back off.
        mSwipeRefreshLayout.setEnabled(listener != null);
        mSwipeRefreshLayout.setOnRefreshListener(listener);
    }

    /**
     * Null is ignored and keeps the current view. A replacement is centered and starts GONE until
     * the next status update.
     */
    public void setEmptyView(View emptyView) {
        if (emptyView != null) {
            if (this.emptyView != null) {
                this.rootView.removeView(this.emptyView);
            }
            this.emptyView = emptyView;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            this.emptyView.setLayoutParams(layoutParams);
            this.rootView.addView(this.emptyView);
            this.emptyView.setVisibility(View.GONE);
        }
    }

    public void setEmptyIcon(@DrawableRes int resId) {
        if (standardEmptyView == null) {
            throw new IllegalStateException("Can't be used with a custom content view");
        }
        AppCompatImageView iconView = (AppCompatImageView) standardEmptyView.findViewById(android.R.id.icon);
        iconView.setImageResource(resId);
        // Any positive resource id shows the icon; zero or less hides it.
        iconView.setVisibility(resId > 0 ? View.VISIBLE : View.GONE);
    }

    public void setEmptyText(@StringRes int resId) {
        if (standardEmptyView == null) {
            throw new IllegalStateException("Can't be used with a custom content view");
        }
        AppCompatTextView textView = (AppCompatTextView) standardEmptyView.findViewById(android.R.id.text1);
        textView.setText(resId);
    }

    /**
     * Only one decoration is tracked; setting a new one removes the previous one first.
     */
    public void setItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        if (this.mItemDecoration != null) {
            recyclerView.removeItemDecoration(this.mItemDecoration);
        }
        this.mItemDecoration = itemDecoration;
        recyclerView.addItemDecoration(this.mItemDecoration);
    }

    @Override
    public void onDestroyView() {
        mItemDecoration = null;
        // The observer leaves the adapter with the view, so the adapter can be set again later.
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().unregisterAdapterDataObserver(observer);
        }
        mAdapter = null;
        unRegisterConnectivityReceiver();
        super.onDestroyView();
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        // Based on mAdapter, which onDestroyView clears, so the first adapter set after a view
        // recreation marks the list shown again.
        boolean hadAdapter = mAdapter != null;
        mAdapter = adapter;
        // Before the view exists the adapter is only stored, with no observer and no status
        // change.
        if (recyclerView != null) {
            RecyclerView.Adapter oldAdapter = recyclerView.getAdapter();
            if (oldAdapter != null) {
                oldAdapter.unregisterAdapterDataObserver(observer);
            }
            recyclerView.setAdapter(adapter);
            if (adapter != null) {
                adapter.registerAdapterDataObserver(observer);
            }
            // Only the first adapter calls setListShown(true); later replacements keep the current
            // shown state.
            if (!hadAdapter) {
                setListShown(true);
            }
        }
    }


    private void ensureStatusView() {
        // Example with the list shown, no-connection enabled and 0 items: no network shows the
        // no-connection view and keeps the list visible with the empty view hidden. With a
        // network, the empty view shows and the list goes GONE.
        boolean isEmpty = mAdapter == null || mAdapter.getItemCount() == 0;
        boolean isShowNoConnection = mNoConnectionViewEnabled &&
                isEmpty &&
                mListShown &&
                !NetworkUtils.get(getContext()).isNetworkAvailable();
        boolean isShowEmpty = !isShowNoConnection && isEmpty && mListShown;

        // The progress bar tracks only mListShown, independent of item count or network.
        progressBar.setVisibility(mListShown ? View.GONE : View.VISIBLE);
        noConnectionView.setVisibility(isShowNoConnection ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(isShowEmpty ? View.GONE : View.VISIBLE);
        if (emptyView != null) {
            emptyView.setVisibility(isShowEmpty ? View.VISIBLE : View.GONE);
        }
    }

    public void setListShown(boolean shown) {
        mListShown = shown;
        ensureStatusView();
    }

    /**
     * Returns the stored adapter through an unchecked raw-to-generic conversion.
     */
    public RecyclerView.Adapter<RecyclerView.ViewHolder> getAdapter() {
        return mAdapter;
    }

    private void registerConnectivityReceiver() {
        if (mConnectivityReceiver == null) {
            // The receiver registers with the application context, so registration is not tied to
            // the hosting activity.
            mConnectivityReceiver = new ConnectivityReceiver(getContext());
        }
        mConnectivityReceiver.register();
    }

    private void unRegisterConnectivityReceiver() {
        if (mConnectivityReceiver != null) {
            mConnectivityReceiver.unRegister();
            // Cleared so the next view creation builds and registers a fresh receiver.
            mConnectivityReceiver = null;
        }
    }

    private class ConnectivityReceiver extends BroadcastReceiver {

        private Context mContext;
        private IntentFilter mFilter;

        public ConnectivityReceiver(Context context) {
            mContext = context.getApplicationContext();
            mFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        }

        public void register() {
            mContext.registerReceiver(this, mFilter);
        }

        public void unRegister() {
            mContext.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every connectivity change re-runs the status check, so the no-connection view can
            // appear or clear without a reload.
            ensureStatusView();
        }
    }
}
