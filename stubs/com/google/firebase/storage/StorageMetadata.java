// Stand-in for firebase-storage's StorageMetadata (firebase-storage is not served here): read from the object's file.
package com.google.firebase.storage;

/**
 * Keeps only the update time, unlike Firebase's metadata with name, size and content type.
 */
public class StorageMetadata {
    private final long updatedTimeMillis;

    StorageMetadata(long updatedTimeMillis) {
        this.updatedTimeMillis = updatedTimeMillis;
    }

    public long getUpdatedTimeMillis() {
        return updatedTimeMillis;
    }
}
