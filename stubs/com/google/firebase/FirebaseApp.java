// Stand-in for firebase-common's FirebaseApp (Firebase is not served here): the stand-ins find the application themselves, so there is nothing to set up.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private FirebaseApp() {
    }

    public static FirebaseApp initializeApp(Context context) {
        return new FirebaseApp();
    }
}
