/*
 * Stand-in for the Firebase Realtime Database (see FirebaseDatabase): a failed read as an exception.
 */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    DatabaseException(String message) {
        super(message);
    }
}
