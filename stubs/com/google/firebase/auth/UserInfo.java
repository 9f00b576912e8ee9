// Stand-in for firebase-auth's UserInfo (firebase-auth is not served here): one sign-in provider of an account.
package com.google.firebase.auth;

public interface UserInfo {
    /**
     * Only the provider id; firebase-auth's UserInfo has more getters.
     */
    String getProviderId();
}
