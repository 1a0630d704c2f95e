/*
 * Shows a URL in an in-app WebView with back, forward, home, refresh-or-stop and exit buttons.
 * browse puts the title and URL into an intent. onCreate reads the URL, keeps it as the home page,
 * routes every button to onClick and loads the page. The loading flag and the WebView's history
 * decide which button images updateControls shows, and onClick calls it after back or forward. The
 * WebView cache is cleared on exit, and again in onDestroy before the view is destroyed.
 */
package com.norbelia.common.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.norbelia.common.R;

import java.util.HashMap;

@SuppressLint("SetJavaScriptEnabled")
public class TXWebViewActivity extends Activity implements View.OnClickListener
{
    /**
     * Opens url in this browser under the given title; newTask starts it in a task of its own.
     */
    public static void browse(final Context context, final String title, final String url, final boolean newTask)
    {
        final Intent intent = new Intent(context, TXWebViewActivity.class);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_TEXT, url);
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK, so such callers must pass newTask as true.
        if (newTask)
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * @Description: 控制图片显示状态
     */
    final void updateControls()
    {
        // Forward and back show their off images when the history has no step in that direction.
        // While a page is loading, the progress bar is shown and refresh shows the close image,
        // which matches the stop action in onClick.
        nextButton.setImageResource(webView.canGoForward() ? R.drawable.ic_webview_forward_default
                : R.drawable.ic_webview_forward_off);
        previousButton.setImageResource(webView.canGoBack() ? R.drawable.ic_webview_backward_default
                : R.drawable.ic_webview_backward_off);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        refreshButton.setImageResource(loading ? R.drawable.ic_webview_close : R.drawable.ic_webview_refresh_default);
    }

    private ProgressBar progressBar;

    private ImageView previousButton;

    private ImageView refreshButton;

    private ImageView nextButton;

    private ImageView homeButton;

    private ImageView exitButton;

    private WebView webView;

    private String homeUrl;

    private Context context;

    String url;

    private HashMap cache = new HashMap();

    /**
     * While this is true, the refresh button stops the load instead of reloading. The refresh
     * branch of onClick clears it right after stopLoading.
     */
    boolean loading;

    @Override
    public void onClick(final View v)
    {
        // These are separate ifs rather than else-ifs, but each one checks a different view id, so
        // at most one branch runs per click.
        if (v.getId() == R.id.img_exit)
        {
            webView.clearCache(true);
            finish();
        }

        if (v.getId() == R.id.img_next)
        {
            if (webView.canGoForward())
            {
                webView.goForward();
            }
            updateControls();
        }

        if (v.getId() == R.id.img_home)
        {
            // homeUrl is the URL the activity was started with, so home returns to the first page
            // however far the user has navigated.
            webView.loadUrl(homeUrl);
        }

        if (v.getId() == R.id.img_preview)
        {
            if (webView.canGoBack())
            {
                webView.goBack();
            }
            updateControls();
        }

        if (v.getId() == R.id.img_refresh)
        {
            if (loading)
            {
                // The flag and the controls are reset at once, so the next press of this button
                // reloads.
                webView.stopLoading();
                loading = false;
                updateControls();
            }
            else
            {
                webView.reload();
            }
        }

    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        context = this;

        final Intent incomingIntent = getIntent();
        final Bundle incomingExtras = incomingIntent.getExtras();
        // The activity must be started with extras that hold EXTRA_TEXT, as browse does. getExtras
        // returns null for an intent that has no extras.
        url = incomingExtras.getString(Intent.EXTRA_TEXT);
        homeUrl = new String(url);

        setContentView(R.layout.activity_webview);

        progressBar = (ProgressBar) findViewById(android.R.id.progress);

        previousButton = (ImageView) findViewById(R.id.img_preview);
        previousButton.setOnClickListener(this);

        nextButton = (ImageView) findViewById(R.id.img_next);
        nextButton.setOnClickListener(this);

        refreshButton = (ImageView) findViewById(R.id.img_refresh);
        refreshButton.setOnClickListener(this);

        homeButton = (ImageView) findViewById(R.id.img_home);
        homeButton.setOnClickListener(this);

        exitButton = (ImageView) findViewById(R.id.img_exit);
        exitButton.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.webView);

        // JavaScript is turned on before the first loadUrl, so the initial page already runs with
        // it.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);

        final WebPageClient webPageClient = new WebPageClient(this);
        webView.setWebViewClient(webPageClient);

        final WebChromeHandler webChromeHandler = new WebChromeHandler(this);
        webView.setWebChromeClient(webChromeHandler);

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // webView is assigned only in onCreate, so this check covers a destroy that comes before
        // the view was found.
        if (webView != null)
        {
            webView.clearCache(true);
            webView.destroy();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

}
