// Stand-in for AppLovin MAX's MaxAd (the AppLovin SDK is not served here).
package com.applovin.mediation;

public interface MaxAd {
    String getAdUnitId();
}
