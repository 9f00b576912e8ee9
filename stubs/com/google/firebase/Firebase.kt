// Stand-in for firebase-common's Firebase entry point (Firebase is not served here): the receiver of the Kotlin extensions.
package com.google.firebase

object Firebase
