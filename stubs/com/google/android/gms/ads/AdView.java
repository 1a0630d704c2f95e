// Stand-in for the Google Mobile Ads banner view (not served here): no network, no ad content.
// loadAd reports a loaded blank banner of the requested height, so the app's own ad code runs.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private String mAdUnitId;
    private AdSize mAdSize = AdSize.BANNER;
    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        setMinimumHeight((int) (mAdSize.getHeight() * getResources().getDisplayMetrics().density));
        if (mAdListener != null) {
            mAdListener.onAdLoaded();
        }
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
