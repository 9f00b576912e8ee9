// Stand-in for play-services-auth's Auth entry points (play-services-auth is not served here): the Google sign-in API for a GoogleApiClient.
package com.google.android.gms.auth.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ClientSettings;

public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API",
            new Api.AbstractClientBuilder<SignInApiClient, GoogleSignInOptions>() {
                @Override
                public SignInApiClient buildClient(Context context, Looper looper, ClientSettings settings,
                        GoogleSignInOptions options, GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                        GoogleApiClient.OnConnectionFailedListener failedListener) {
                    // The options, settings and failure listener are ignored, so connecting never
                    // fails here, unlike Play services, whose client can report a connection
                    // failure.
                    return new SignInApiClient(looper, connectionCallbacks);
                }
            }, new Api.ClientKey<>());

    /** Signing out of nothing always succeeds. */
    public static final GoogleSignInApi GoogleSignInApi = client -> PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);

    private Auth() {
    }
}
