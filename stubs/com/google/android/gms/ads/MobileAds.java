// Stand-in for Google Mobile Ads' MobileAds (play-services-ads is not served here): nothing to start up.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import standin.AppScope;

public class MobileAds {
    private MobileAds() {
    }

    /** Done at once; the listener hears it later on the main thread. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        AppScope.post(() -> listener.onInitializationComplete(new InitializationStatus() {
        }));
    }

    /**
     * Ignored here; the real MobileAds sets the ads' volume from it.
     */
    public static void setAppVolume(float volume) {
    }
}
