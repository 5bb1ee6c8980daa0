/*
 * Stand-in for Firebase Instance ID: the push token comes from Google's servers, which can't be
 * reached here. This gives the installation one random token, and the same one after that.
 */
package com.google.firebase.iid;

import java.util.UUID;

/**
 * Never null and new each process, whereas Firebase's token can be null before registration and
 * persists across launches.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}
