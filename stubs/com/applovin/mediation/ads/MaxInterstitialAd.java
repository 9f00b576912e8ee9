// Stand-in for AppLovin MAX's MaxInterstitialAd (the AppLovin SDK is not served here): loads answer "no fill" unless a test gives an ad.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

import standin.AppScope;
import standin.MaxLoads;

public class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdListener listener;
    private boolean ready;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        MaxLoads.answer(adUnitId, () -> listener, () -> ready = true);
    }

    public boolean isReady() {
        return ready;
    }

    /** A test's ad is logged, shown and closed at once. */
    public void showAd() {
        if (!ready) return;
        ready = false;
        Log.i("MaxInterstitialAd", "show " + adUnitId);
        MaxAd ad = MaxLoads.ad(adUnitId);
        AppScope.post(() -> {
            if (listener == null) return;
            listener.onAdDisplayed(ad);
            listener.onAdHidden(ad);
        });
    }
}
