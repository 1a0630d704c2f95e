package com.norbelia.fileexplorer.dao;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.norbelia.common.utils.Env;

import java.util.List;

public abstract class AppBaseLoader<T> extends AsyncTaskLoader<List<T>> {
    protected List<T> mItems;

    public AppBaseLoader(Context context) {
        super(context);
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        // Deliver the cached list at once, so a restarted loader shows data before any reload.
        if (mItems != null) {
            deliverResult(mItems);
        }

        // Has something interesting in the configuration changed since the
        // last load?
        boolean configChange = Env.CONFIGURATION_CHANGES.applyNewConfig(getContext().getResources());

        // Reload when content changed, nothing is cached yet, or the configuration changed;
        // otherwise the cached list stands.
        if (takeContentChanged() || mItems == null || configChange) {
            // If we're being started or our data has been changed, load again.
            forceLoad();
        }
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        super.onReset();
        // With the cache cleared, the next start always loads again.
        mItems = null;
    }

    @Override
    public void deliverResult(List<T> items) {
        // Cache the list even while stopped, so the next start can deliver it.
        mItems = items;
        if (isStarted()) {
            super.deliverResult(items);
        }
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
