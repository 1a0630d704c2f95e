/*
 * A frame layout that inflates a layout with an ad container and a close image, then starts
 * hidden. The first loadAd call builds one banner AdView, puts it in the container and sends a
 * request. onPause, onResume and onDestroy forward to that AdView only once it exists.
 */
package com.norbelia.holoeverywhere.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norbelia.holoeverywhere.LayoutIds;
import com.norbelia.holoeverywhere.ViewIds;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class EasyAdView extends FrameLayout {

	/**
	 * Null until the first loadAd call, which is why each lifecycle method checks it before
	 * forwarding.
	 */
	private AdView adView;

	public EasyAdView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 设置关闭广告按钮
		LayoutInflater mInflater = LayoutInflater.from(context);
		// Passing true attaches the inflated views to this frame, so findViewById here and in
		// loadAd can reach them.
		mInflater.inflate(LayoutIds.adview_main, this, true);
		closeBannerView = (ImageView) findViewById(ViewIds.img_close_banner);
		// Starts hidden, and no method in this class changes the visibility.
		setVisibility(View.GONE);
	}

	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
	}

	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
	}

	public void onResume() {
		if (adView != null) {
			adView.resume();
		}
	}

	public void loadAd(Activity activity, String adUnitId) {
		LinearLayout adContainer = (LinearLayout) findViewById(ViewIds.ad);

		// Later calls do nothing, even with another unit id, so the first AdView and its unit id
		// stay.
		if (adView == null) {

			// 初始化
			adView = new AdView(activity);
			adView.setAdUnitId(adUnitId);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdListener(new AdEventListener(this));

			AdRequest adRequest = new AdRequest.Builder().build();
			// The view is placed in the container before the request is sent.
			adContainer.addView(adView);
			adContainer.invalidate();
			adView.loadAd(adRequest);

		}
	}

	// 关闭广告条按钮
	ImageView closeBannerView;

	/**
	 * Uses the close image found in the constructor and replaces any listener set earlier.
	 */
	public void setOnCloseBannerListner(OnClickListener onclickListner) {
		closeBannerView.setOnClickListener(onclickListner);
	}

}
