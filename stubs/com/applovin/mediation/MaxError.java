// Stand-in for AppLovin MAX's MaxError (the AppLovin SDK is not served here).
package com.applovin.mediation;

public interface MaxError {
    String getMessage();
}
