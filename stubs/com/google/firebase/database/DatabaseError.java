/*
 * Stand-in for the Firebase Realtime Database (see FirebaseDatabase): a failed read. The in-memory
 * database never fails, so nothing makes one.
 */
package com.google.firebase.database;

public class DatabaseError {
    public DatabaseException toException() {
        return new DatabaseException("Read failed");
    }
}
