// Stand-in for firebase-auth's FacebookAuthProvider (firebase-auth is not served here): its credentials fail, there is no Facebook service here.
package com.google.firebase.auth;

public class FacebookAuthProvider {
    private FacebookAuthProvider() {
    }

    public static AuthCredential getCredential(String accessToken) {
        // The token is ignored here.
        return new AuthCredential("facebook.com", null, null);
    }
}
