/*
 * Stand-in for the Firebase Realtime Database client's DatabaseError. The in-memory database
 * (see FirebaseDatabase) never fails, so none is ever made: callbacks receive null.
 */
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
