// Stand-in for play-services-auth's GoogleSignInAccount (play-services-auth is not served here): no sign-in gives one here.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private GoogleSignInAccount() {
    }

    public String getId() {
        return null;
    }

    public String getIdToken() {
        return null;
    }
}
