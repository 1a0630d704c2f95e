/*
 * Turns page-load events into activity state: a start stores the new URL and raises the loading
 * flag, a finish lowers it, and both then redraw the controls from that state.
 */
package com.norbelia.common.activity;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps every page in the browser's own WebView and its controls current with the loading state.
 */
public class WebPageClient extends WebViewClient {
    private final TXWebViewActivity mActivity;

    public WebPageClient(TXWebViewActivity activity) {
        mActivity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets this WebView load the link itself instead of passing it to another
        // app.
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        mActivity.url = url;
        mActivity.loading = true;
        mActivity.updateControls();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        mActivity.loading = false;
        mActivity.updateControls();
    }
}
