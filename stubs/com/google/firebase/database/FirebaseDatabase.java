/*
 * Stand-in for the Firebase Realtime Database, which is not served here: a small in-memory
 * database of values by path, shared by the whole process. Writing a path calls that path's
 * listeners, until they are removed.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    final Map<String, Object> values = new HashMap<>();
    final Map<String, List<ValueEventListener>> listeners = new HashMap<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    synchronized void setValue(String path, Object value) {
        values.put(path, value);
        for (ValueEventListener listener : new ArrayList<>(listenersOf(path))) {
            listener.onDataChange(new DataSnapshot(value));
        }
    }

    synchronized void addListener(String path, ValueEventListener listener) {
        listenersOf(path).add(listener);
        if (values.containsKey(path)) {
            listener.onDataChange(new DataSnapshot(values.get(path)));
        }
    }

    synchronized void removeListener(String path, ValueEventListener listener) {
        listenersOf(path).remove(listener);
    }

    private List<ValueEventListener> listenersOf(String path) {
        if (!listeners.containsKey(path)) {
            listeners.put(path, new ArrayList<ValueEventListener>());
        }
        return listeners.get(path);
    }
}
