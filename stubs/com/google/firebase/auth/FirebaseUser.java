// Stand-in for firebase-auth's FirebaseUser (firebase-auth is not served here): one in-process email/password account.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;

public class FirebaseUser {
    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final FirebaseAuth auth;
    private final String uid;
    private final String email;
    private String password;
    private String displayName;
    private Uri photoUrl;

    FirebaseUser(FirebaseAuth auth, String email, String password) {
        this.auth = auth;
        this.email = email.trim();
        this.password = password;
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 28; i++) id.append(UID_CHARS.charAt(RANDOM.nextInt(UID_CHARS.length())));
        this.uid = id.toString();
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public synchronized String getDisplayName() {
        return displayName;
    }

    public synchronized Uri getPhotoUrl() {
        return photoUrl;
    }

    /** Accounts here are email/password accounts only. */
    public List<? extends UserInfo> getProviderData() {
        return Collections.<UserInfo>singletonList(() -> "password");
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        synchronized (this) {
            if (request.displayNameSet) displayName = request.displayName;
            if (request.photoUriSet) photoUrl = request.photoUri;
        }
        return Tasks.forResult(null);
    }

    public Task<Void> updatePassword(String newPassword) {
        // No recent-login check here; the real call can fail with
        // FirebaseAuthRecentLoginRequiredException when the last sign-in is old.
        if (isWeak(newPassword)) return weakPassword();
        synchronized (this) {
            password = newPassword;
        }
        return Tasks.forResult(null);
    }

    /** Checks the credential against this account: the same email and its current password. */
    public Task<Void> reauthenticate(AuthCredential credential) {
        if (credential.email == null) return AuthCredential.unavailable(credential);
        if (!credential.email.trim().equalsIgnoreCase(email)) {
            return FirebaseAuth.failure("ERROR_USER_MISMATCH",
                    "The supplied credentials do not correspond to the previously signed in user.");
        }
        if (!hasPassword(credential.password)) return wrongPassword();
        return Tasks.forResult(null);
    }

    /** Removes the account; when it is the signed-in one, that signs it out. */
    public Task<Void> delete() {
        // There is no recent-login check here either, unlike Firebase.
        auth.remove(this);
        auth.signOutIfCurrent(this);
        return Tasks.forResult(null);
    }

    synchronized boolean hasPassword(String candidate) {
        return password.equals(candidate);
    }

    static boolean isWeak(String password) {
        return password == null || password.length() < 6;
    }

    static <T> Task<T> weakPassword() {
        return FirebaseAuth.failure("ERROR_WEAK_PASSWORD",
                "The given password is invalid. [ Password should be at least 6 characters ]");
    }

    static <T> Task<T> wrongPassword() {
        return FirebaseAuth.failure("ERROR_WRONG_PASSWORD",
                "The password is invalid or the user does not have a password.");
    }
}
