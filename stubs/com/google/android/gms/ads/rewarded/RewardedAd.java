// Stand-in for Google Mobile Ads' RewardedAd (play-services-ads is not served here): loads answer "no fill" unless a test gives an ad, which rewards when shown.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

import standin.AppScope;
import standin.TestAds;

public class RewardedAd {
    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        boolean fill = TestAds.hasFill();
        AppScope.post(() -> {
            if (fill) callback.onAdLoaded(new RewardedAd());
            else callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads"));
        });
    }

    /** A test's ad is watched to the end at once: one "reward". */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        AppScope.post(() -> listener.onUserEarnedReward(() -> "reward"));
    }
}
