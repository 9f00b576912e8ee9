// Stand-in for firebase-common's FirebaseException (Firebase is not served here): the base of the Firebase failures.
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String detailMessage) {
        super(detailMessage);
    }
}
