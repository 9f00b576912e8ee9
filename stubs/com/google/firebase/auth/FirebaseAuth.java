// Stand-in for Firebase Authentication (firebase-auth is not served here): email/password accounts kept in process; other providers fail.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.AppScope;

public class FirebaseAuth {
    /**
     * Accounts live only in this process's memory, unlike Firebase's server-side accounts.
     */
    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return AppScope.get(FirebaseAuth.class, FirebaseAuth::new);
    }

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        FirebaseUser user;
        synchronized (this) {
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return failure("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
            }
            if (accounts.containsKey(key(email))) {
                return failure("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.");
            }
            if (FirebaseUser.isWeak(password)) return FirebaseUser.weakPassword();
            user = new FirebaseUser(this, email, password);
            accounts.put(key(email), user);
        }
        return signIn(user);
    }

    /**
     * Unlike Firebase, the address format is not checked here: a malformed one just finds no
     * account.
     */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user;
        synchronized (this) {
            user = accounts.get(key(email));
        }
        if (user == null) {
            return failure("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier. The user may have been deleted.");
        }
        if (!user.hasPassword(password)) return FirebaseUser.wrongPassword();
        return signIn(user);
    }

    /** Only email credentials can sign in here; Google and Facebook have no service to ask. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.email == null) return AuthCredential.unavailable(credential);
        return signInWithEmailAndPassword(credential.email, credential.password);
    }

    public void signOut() {
        setCurrentUser(null);
    }

    /** The listener hears the current state now (on the main thread) and again after each sign-in and sign-out. */
    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        AppScope.post(() -> {
            if (listeners.contains(listener)) listener.onAuthStateChanged(this);
        });
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    synchronized void remove(FirebaseUser user) {
        accounts.remove(key(user.getEmail()));
    }

    void signOutIfCurrent(FirebaseUser user) {
        if (getCurrentUser() == user) setCurrentUser(null);
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        setCurrentUser(user);
        // The task is already complete when returned; the real one completes later, after a server
        // round trip.
        return Tasks.forResult(() -> user);
    }

    private void setCurrentUser(FirebaseUser user) {
        synchronized (this) {
            currentUser = user;
        }
        for (AuthStateListener listener : listeners) {
            AppScope.post(() -> {
                if (listeners.contains(listener)) listener.onAuthStateChanged(this);
            });
        }
    }

    static <T> Task<T> failure(String errorCode, String message) {
        return Tasks.forException(new FirebaseAuthException(errorCode, message));
    }

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }
}
