// Stand-in for firebase-auth's AuthCredential (firebase-auth is not served here): an email/password pair, or a provider that has no service here.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class AuthCredential {
    final String provider;
    final String email;
    final String password;

    AuthCredential(String provider, String email, String password) {
        this.provider = provider;
        this.email = email;
        this.password = password;
    }

    static <T> Task<T> unavailable(AuthCredential credential) {
        return FirebaseAuth.failure("ERROR_OPERATION_NOT_ALLOWED",
                "Sign-in with " + credential.provider + " is not available here.");
    }
}
