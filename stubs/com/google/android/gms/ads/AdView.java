// Stand-in for Google Mobile Ads' AdView (play-services-ads is not served here): a banner view whose loads answer "no fill" unless a test gives an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import standin.AppScope;
import standin.TestAds;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** The answer comes later on the main thread, to the listener set by then. */
    public void loadAd(AdRequest request) {
        boolean fill = TestAds.hasFill();
        AppScope.post(() -> {
            if (destroyed || adListener == null) return;
            if (fill) adListener.onAdLoaded();
            else adListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads"));
        });
    }

    /**
     * Empty here; the real AdView pauses the ad's extra processing.
     */
    public void pause() {
    }

    public void resume() {
    }

    /**
     * Only keeps a pending load answer from the listener; the real AdView also destroys the ad.
     */
    public void destroy() {
        destroyed = true;
    }
}
