/*
 * Wraps a Context so callers can ask whether the network is available; each get builds a fresh
 * wrapper, and the check goes to HttpUtils.
 */
package com.norbelia.common.utils;

import android.content.Context;

import com.norbelia.common.net.HttpUtils;

public class NetworkUtils {
    private final Context mContext;

    private NetworkUtils(Context context) {
        mContext = context;
    }

    public static NetworkUtils get(Context context) {
        return new NetworkUtils(context);
    }

    public boolean isNetworkAvailable() {
        return HttpUtils.isNetworkAvailable(mContext);
    }
}
