/*
 * An activity that reads a web address from the launching intent's EXTRA_TEXT extra and keeps a
 * copy of it. It then looks up the platform progress bar and constructs two helper objects,
 * passing itself to each. Its other lifecycle overrides only call the superclass.
 */
package com.norbelia.holoeverywhere.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import java.util.HashMap;

public class EasyWebView extends Activity implements View.OnClickListener {
	private ProgressBar progressBar;
	boolean finished;

	String url;// 网址

	private Context context;
	private String content;

	private HashMap headers = new HashMap();

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The address comes in EXTRA_TEXT, as for the library's browser.
		url = getIntent().getStringExtra(Intent.EXTRA_TEXT);
		content = new String(url);

		progressBar = (ProgressBar) findViewById(android.R.id.progress);

		// The helpers get this activity, and neither instance is kept here.
		new WebViewClientHelper(this);
		new WebChromeClientHelper(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
