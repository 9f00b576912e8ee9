// Stand-in for play-services-auth's GoogleSignInClient (play-services-auth is not served here): its sign-in screen never gives an account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    /** An intent for Play services' sign-in screen; no app here answers it with an account. */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage("com.google.android.gms");
    }
}
