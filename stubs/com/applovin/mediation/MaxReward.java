// Stand-in for AppLovin MAX's MaxReward (the AppLovin SDK is not served here).
package com.applovin.mediation;

public interface MaxReward {
}
