// Stand-in for AppLovin MAX's MaxRewardedAd (the AppLovin SDK is not served here): loads answer "no fill" unless a test gives an ad, which rewards when shown.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import standin.AppScope;
import standin.MaxLoads;

public class MaxRewardedAd {
    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private boolean ready;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        // Each call makes a fresh object with no listener or loaded ad; AppLovin MAX returns one
        // shared instance per ad unit.
        return new MaxRewardedAd(adUnitId);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        MaxLoads.answer(adUnitId, () -> listener, () -> ready = true);
    }

    /** A test's ad is watched to the end at once: shown, rewarded, closed. */
    public void showAd() {
        if (!ready) return;
        ready = false;
        MaxAd ad = MaxLoads.ad(adUnitId);
        AppScope.post(() -> {
            if (listener == null) return;
            listener.onAdDisplayed(ad);
            listener.onUserRewarded(ad, new MaxReward() {
            });
            listener.onAdHidden(ad);
        });
    }
}
