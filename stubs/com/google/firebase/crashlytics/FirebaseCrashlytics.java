// Stand-in for Firebase Crashlytics (firebase-crashlytics is not served here): recorded exceptions go to Logcat.
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Only recordException; Crashlytics also has log, setCustomKey and setUserId.
 */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.w("FirebaseCrashlytics", "Recorded exception", throwable);
    }
}
