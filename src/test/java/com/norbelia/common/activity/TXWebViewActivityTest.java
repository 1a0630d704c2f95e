/*
 * Follows TXWebViewActivity from browse() to exit. The started intent loads the given URL with
 * JavaScript on. During a load the refresh button acts as stop, and after that as reload. After a
 * page finishes, the back and forward icons follow the history. Home loads the start URL again,
 * and exit clears the cache and finishes. Page events are fed by calling the WebViewClient the
 * activity set on the shadowed WebView directly.
 */
package com.norbelia.common.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.norbelia.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class TXWebViewActivityTest {

    private static int icon(TXWebViewActivity activity, int id) {
        // Returns the resource id the ImageView's drawable was created from, so icon states can be
        // compared by resource.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void browsesWithHistoryRefreshStopHomeAndExit() {
        TXWebViewActivity.browse(RuntimeEnvironment.getApplication(), "Upgrade", "http://127.0.0.1/home", true);
        // browse() is called on the application, and the shadow application records the intent it
        // starts, from which the activity is then built.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        TXWebViewActivity activity = Robolectric.buildActivity(TXWebViewActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://127.0.0.1/home", shadow.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // the engine reports a page while it loads
        shadow.getWebViewClient().onPageStarted(web, "http://127.0.0.1/next", null);
        assertEquals(View.VISIBLE, activity.findViewById(android.R.id.progress).getVisibility());
        assertEquals(R.drawable.ic_webview_close, icon(activity, R.id.img_refresh));
        // The first click comes while a page is loading and acts as stop: the progress bar hides
        // and the icon returns to refresh. The second click reloads.
        activity.findViewById(R.id.img_refresh).performClick();
        assertEquals(View.GONE, activity.findViewById(android.R.id.progress).getVisibility());
        assertEquals(R.drawable.ic_webview_refresh_default, icon(activity, R.id.img_refresh));
        activity.findViewById(R.id.img_refresh).performClick();
        // Exactly one reload shows that the first click, made while loading, stopped the page and
        // did not reload it.
        assertEquals(1, shadow.getReloadInvocations());

        // The two entries leave the current page at "next" with "home" behind it, so back is
        // available and forward is not when onPageFinished updates the icons.
        shadow.pushEntryToHistory("http://127.0.0.1/home");
        shadow.pushEntryToHistory("http://127.0.0.1/next");
        shadow.getWebViewClient().onPageFinished(web, "http://127.0.0.1/next");
        assertEquals(R.drawable.ic_webview_backward_default, icon(activity, R.id.img_preview));
        assertEquals(R.drawable.ic_webview_forward_off, icon(activity, R.id.img_next));
        activity.findViewById(R.id.img_preview).performClick();
        assertEquals(1, shadow.getGoBackInvocations());

        // Home loads the URL passed to browse() again, not the current page.
        activity.findViewById(R.id.img_home).performClick();
        assertEquals("http://127.0.0.1/home", shadow.getLastLoadedUrl());
        activity.findViewById(R.id.img_exit).performClick();
        assertTrue(shadow.wasClearCacheCalled());
        assertTrue(activity.isFinishing());
    }
}
