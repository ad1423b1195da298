/*
 * Stand-in for the Firebase Realtime Database (see FirebaseDatabase): what a path's listener hears.
 */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError error);
}
