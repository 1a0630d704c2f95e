package com.norbelia.common.activity;

import android.webkit.WebChromeClient;

/**
 * The browser's chrome client: JavaScript dialogs and the like get the WebView's own handling.
 */
public class WebChromeHandler extends WebChromeClient {

    public WebChromeHandler(TXWebViewActivity activity) {
    }
}
