// Stand-in for firebase-database's DatabaseReference (firebase-database is not served here): a path in the in-process tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastPushTime;
    private static long pushCounter;

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    public DatabaseReference child(String pathString) {
        String child = normalize(pathString);
        return new DatabaseReference(database, path.isEmpty() ? child : child.isEmpty() ? path : path + "/" + child);
    }

    /** The last part of the path; null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** Replaces the node: text, numbers, booleans, maps and lists; null removes it. */
    public Task<Void> setValue(Object value) {
        // The write is done before return and the task is already complete; in firebase-database
        // it completes once the server accepts it.
        database.write(path, value);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** A child under a new key: 8 characters of time, then 12 that keep keys made in one millisecond in order. */
    public DatabaseReference push() {
        char[] key = new char[20];
        synchronized (DatabaseReference.class) {
            long now = System.currentTimeMillis();
            // The tail starts below 2^20, so its first 8 characters stay '-'; firebase-database
            // draws all 12 at random.
            pushCounter = now == lastPushTime ? pushCounter + 1 : RANDOM.nextInt(1 << 20);
            lastPushTime = now;
            for (int i = 7; i >= 0; i--, now >>>= 6) key[i] = PUSH_CHARS.charAt((int) (now % 64));
            long tail = pushCounter;
            for (int i = 19; i >= 8; i--, tail >>>= 6) key[i] = PUSH_CHARS.charAt((int) (tail % 64));
        }
        return child(new String(key));
    }

    @Override
    public String toString() {
        return "firebase-database://" + path;
    }
}
