// Stand-in for firebase-database's DatabaseError (firebase-database is not served here): the in-process tree never cancels a listener, so none is ever made.
package com.google.firebase.database;

/**
 * Only getMessage; firebase-database's error also gives getCode and toException.
 */
public class DatabaseError {
    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
