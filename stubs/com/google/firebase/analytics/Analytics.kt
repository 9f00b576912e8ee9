// Stand-in for firebase-analytics' Firebase.analytics (firebase-analytics is not served here).
package com.google.firebase.analytics

import com.google.firebase.Firebase
import standin.AppScope

val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.getInstance(AppScope.application())
