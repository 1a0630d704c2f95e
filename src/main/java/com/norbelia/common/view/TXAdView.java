/*
 * Wraps a Google Mobile Ads banner in a frame that stays empty until an ad has loaded. The banner
 * is created lazily by getAdView on the first call to setAdListener or loadAd, and it copies the
 * unit id and size only at that moment. Set those values first, through a constructor or setter.
 * When a load succeeds, the banner and a close button are attached and the frame is made visible.
 * pause, resume and destroy forward to the banner only once it exists.
 */
package com.norbelia.common.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norbelia.common.R;
import com.norbelia.common.utils.PkgUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class TXAdView extends FrameLayout {
    /**
     * Null until getAdView first runs, which is why the lifecycle methods check it.
     */
    private AdView mAdView;
    /**
     * Read only when the banner is created, so a later change through setAdUnitId does not reach
     * an existing banner.
     */
    private String mAdUnitId;
    private AdSize mAdSize;

    private AppCompatImageButton mCloseView;

    public TXAdView(Context ctx, String adUnitId) {
        this(ctx, adUnitId, AdSize.SMART_BANNER);
    }

    public TXAdView(Context ctx, String adUnitId, AdSize adSize) {
        // Builds the frame with no XML attributes.
        super(ctx, null);
        initView(ctx);
        mAdUnitId = adUnitId;
        mAdSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public TXAdView(Context c, AttributeSet attrs) {
        super(c, attrs);
        initView(c);
    }

    private void initView(Context ctx) {
        // The close button is built only at run time, not in the layout editor preview. It sits at
        // the left, vertically centred, and has no background, so only the drawable shows.
        if (!isInEditMode()) {
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            mCloseView = new AppCompatImageButton(ctx);
            mCloseView.setLayoutParams(lp);
            mCloseView.setImageResource(R.drawable.ic_banner_close);
            mCloseView.setBackgroundResource(0);
        }
    }

    private AdView getAdView() {
        if (mAdView == null) {
            mAdView = new AdView(getContext());
            // The fixed id lets onAdLoaded tell whether the banner is already a child of this
            // frame.
            mAdView.setId(R.id.view_adview);
            mAdView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mAdView.setAdUnitId(mAdUnitId);
            mAdView.setAdSize(mAdSize);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Each later successful load also calls onAdLoaded, and the id check stops the
                    // banner and close button being added a second time.
                    if (findViewById(R.id.view_adview) == null) {
                        addView(mAdView);
                        // The close button is left out when PkgUtils reports the Amazon channel.
                        if (!PkgUtils.get(getContext()).isAmazonChannel())
                            addView(mCloseView);
                    }
                    setVisibility(VISIBLE);
                }
            });
        }
        return mAdView;
    }

    public void setAdListener(AdListener listener) {
        getAdView().setAdListener(listener);
    }

    public void loadAd() {
        // Builds a plain request with no extra targeting.
        AdRequest adRequest = new AdRequest.Builder().build();
        getAdView().loadAd(adRequest);
    }

    public void setOnCloseBannerListner(OnClickListener l) {
        mCloseView.setOnClickListener(l);
    }

    public void pause() {
        if (mAdView != null)
            mAdView.pause();
    }

    public void resume() {
        if (mAdView != null)
            mAdView.resume();
    }

    public void destroy() {
        if (mAdView != null)
            mAdView.destroy();
    }
}
