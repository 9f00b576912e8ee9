// Stand-in for firebase-config's Firebase.remoteConfig (firebase-config is not served here).
package com.google.firebase.remoteconfig

import com.google.firebase.Firebase

val Firebase.remoteConfig: FirebaseRemoteConfig
    get() = FirebaseRemoteConfig.getInstance()
