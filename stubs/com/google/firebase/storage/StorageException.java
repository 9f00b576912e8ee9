// Stand-in for firebase-storage's StorageException (firebase-storage is not served here): a failed storage call.
package com.google.firebase.storage;

import com.google.firebase.FirebaseException;

/**
 * Holds only a message here, while Firebase's StorageException also reports an error code.
 */
public class StorageException extends FirebaseException {
    StorageException(String message) {
        super(message);
    }

    static StorageException notFound() {
        return new StorageException("Object does not exist at location.");
    }
}
