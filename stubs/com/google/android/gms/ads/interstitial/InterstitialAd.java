// Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads is not served here): loads answer "no fill" unless a test gives an ad.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import standin.AppScope;
import standin.TestAds;

public class InterstitialAd {
    private final String adUnitId;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        boolean fill = TestAds.hasFill();
        AppScope.post(() -> {
            if (fill) callback.onAdLoaded(new InterstitialAd(adUnitId));
            else callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads"));
        });
    }

    /** A test's ad has nothing to show: it is only logged. */
    public void show(Activity activity) {
        Log.i("InterstitialAd", "show " + adUnitId);
    }
}
