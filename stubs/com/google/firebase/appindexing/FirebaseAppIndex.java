// Stand-in for Firebase App Indexing (firebase-appindexing is not served here): there is no on-device index to update, so updates succeed and go to Logcat.
package com.google.firebase.appindexing;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAppIndex {
    private static final FirebaseAppIndex INSTANCE = new FirebaseAppIndex();

    private FirebaseAppIndex() {
    }

    public static FirebaseAppIndex getInstance(Context context) {
        return INSTANCE;
    }

    public Task<Void> update(Indexable... indexables) {
        for (Indexable indexable : indexables) Log.i("FirebaseAppIndex", "update " + indexable);
        return Tasks.forResult(null);
    }
}
