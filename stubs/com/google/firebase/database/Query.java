// Stand-in for firebase-database's Query (firebase-database is not served here): value listeners on one node of the in-process tree.
package com.google.firebase.database;

/**
 * Only value listeners; firebase-database's ordering, filtering and limit methods and child
 * listeners are absent.
 */
public class Query {
    final FirebaseDatabase database;
    final String path;

    Query(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /** Called on the main thread with the node's value now, and again after every change of it. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener, true);
        return listener;
    }

    /** Called once on the main thread with the node's value now. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addListener(path, listener, false);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(path, listener);
    }

    /** Everything is held in process, so there is nothing to keep in sync. */
    public void keepSynced(boolean keepSynced) {
    }

    /** "a//b/" → "a/b". */
    static String normalize(String path) {
        StringBuilder out = new StringBuilder();
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) continue;
            if (out.length() > 0) out.append('/');
            out.append(segment);
        }
        return out.toString();
    }
}
