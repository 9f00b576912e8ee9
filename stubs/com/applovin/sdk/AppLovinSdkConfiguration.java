// Stand-in for the AppLovin SDK's AppLovinSdkConfiguration (the AppLovin SDK is not served here).
package com.applovin.sdk;

public interface AppLovinSdkConfiguration {
}
