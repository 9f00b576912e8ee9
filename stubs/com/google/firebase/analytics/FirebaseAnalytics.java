// Stand-in for Google Analytics for Firebase (firebase-analytics is not served here): each event goes to Logcat.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Skips real Analytics' event-name checks and its upload queue; only Logcat sees the event.
     */
    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", "Logging event: name=" + name + ", params=" + params);
    }

    public static class Param {
        public static final String CONTENT_TYPE = "content_type";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";

        private Param() {
        }
    }

    public static class Event {
        public static final String ADD_TO_WISHLIST = "add_to_wishlist";

        private Event() {
        }
    }
}
