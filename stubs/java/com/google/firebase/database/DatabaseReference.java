// Stand-in for the Firebase Realtime Database client: a path in one in-process database.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String[] path;

    DatabaseReference(FirebaseDatabase database, String[] path) {
        this.database = database;
        this.path = path;
    }

    /**
     * The path may hold several keys separated by '/'.
     */
    public DatabaseReference child(String pathString) {
        if (pathString == null) {
            throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        }
        List<String> keys = new ArrayList<>(Arrays.asList(path));
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return new DatabaseReference(database, keys.toArray(new String[0]));
    }

    /**
     * Null for the root.
     */
    public String getKey() {
        return path.length == 0 ? null : path[path.length - 1];
    }

    /**
     * Stores the value (null removes it) and tells the listeners whose value changed.
     */
    public void setValue(Object value) {
        database.write(path, Tree.toNode(value));
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.read(path, listener, false);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.read(path, listener, true);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.remove(listener);
    }
}
