/*
 * Stand-in for Firebase's instance id client, which can't join this app here: no token service is
 * reachable, so it answers as before a token is issued.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    /**
     * Works without a FirebaseApp, unlike Firebase, which throws.
     */
    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
