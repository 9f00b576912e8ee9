// Stand-in for firebase-config's FirebaseRemoteConfigSettings (firebase-config is not served here): with no server there is no fetch to tune.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {
        private long minimumFetchIntervalInSeconds = 43200L;

        public long getMinimumFetchIntervalInSeconds() {
            return minimumFetchIntervalInSeconds;
        }

        public Builder setMinimumFetchIntervalInSeconds(long duration) {
            minimumFetchIntervalInSeconds = duration;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            // The interval is dropped; Remote Config's settings keep it for fetches.
            return new FirebaseRemoteConfigSettings();
        }
    }
}
