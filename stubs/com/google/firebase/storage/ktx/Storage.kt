// Stand-in for firebase-storage-ktx's Firebase.storage(url) (firebase-storage is not served here).
package com.google.firebase.storage.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.FirebaseStorage

/**
 * Every url yields one instance.
 */
fun Firebase.storage(url: String): FirebaseStorage = FirebaseStorage.getInstance(url)
