// Stand-in for firebase-auth's GoogleAuthProvider (firebase-auth is not served here): its credentials fail, there is no Google service here.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        // Both tokens are dropped; firebase-auth's credential carries them.
        return new AuthCredential("google.com", null, null);
    }
}
