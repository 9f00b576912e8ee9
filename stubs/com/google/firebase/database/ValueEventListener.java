// Stand-in for firebase-database's ValueEventListener (firebase-database is not served here).
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
