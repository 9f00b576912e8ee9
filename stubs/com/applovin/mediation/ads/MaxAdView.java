// Stand-in for AppLovin MAX's MaxAdView (the AppLovin SDK is not served here): a banner view whose loads answer "no fill" unless a test gives an ad.
package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdViewAdListener;

import standin.MaxLoads;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private boolean destroyed;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setExtraParameter(String key, String value) {
    }

    public void loadAd() {
        MaxLoads.answer(adUnitId, () -> destroyed ? null : listener, () -> {
        });
    }

    /**
     * There is no refresh here, so each loadAd answers once, while a MAX banner reloads on a
     * timer.
     */
    public void startAutoRefresh() {
    }

    public void stopAutoRefresh() {
    }

    public void destroy() {
        destroyed = true;
    }
}
