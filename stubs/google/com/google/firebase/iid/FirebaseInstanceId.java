// Stand-in for Firebase (com.google.firebase), which needs the Google Play services app Robolectric lacks: only the members this app calls.
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * No messaging service runs here, so there is no token.
     */
    public String getToken() {
        return null;
    }
}
