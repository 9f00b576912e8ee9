// Stand-in for the AppLovin SDK's entry point (the AppLovin SDK is not served here): nothing to start up.
package com.applovin.sdk;

import android.content.Context;

import standin.AppScope;

public class AppLovinSdk {
    private static final AppLovinSdk INSTANCE = new AppLovinSdk();

    private AppLovinSdk() {
    }

    public static AppLovinSdk getInstance(Context context) {
        return INSTANCE;
    }

    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        return INSTANCE;
    }

    public void setMediationProvider(String mediationProvider) {
    }

    /** Done at once; the listener hears it later on the main thread. */
    public void initializeSdk(SdkInitializationListener listener) {
        AppScope.post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration() {
        }));
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
