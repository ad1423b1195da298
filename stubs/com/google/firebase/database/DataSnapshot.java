/*
 * Stand-in for the Firebase Realtime Database (see FirebaseDatabase): the value of a path.
 */
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(value);
    }
}
