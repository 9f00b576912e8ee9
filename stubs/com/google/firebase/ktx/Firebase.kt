// Stand-in for firebase-common-ktx's Firebase entry point (Firebase is not served here): the receiver of the ktx extensions.
package com.google.firebase.ktx

object Firebase
