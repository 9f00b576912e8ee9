// Stand-in for Cloud Storage for Firebase (firebase-storage is not served here): objects are files in one folder of the app's files dir.
package com.google.firebase.storage;

import java.io.File;

import standin.AppScope;

public class FirebaseStorage {
    private FirebaseStorage() {
    }

    /** The objects of every bucket are kept together, in files/firebase-storage. */
    public static FirebaseStorage getInstance() {
        return AppScope.get(FirebaseStorage.class, FirebaseStorage::new);
    }

    /**
     * The url is ignored here, unlike Firebase, which returns the instance for that bucket.
     */
    public static FirebaseStorage getInstance(String url) {
        return getInstance();
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    static File folder() {
        return new File(AppScope.application().getFilesDir(), "firebase-storage");
    }
}
