// Stand-in for Firebase Instance ID: the token that identifies this app install for push
// messages. The token is made once per process and stays the same after.
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {

    private static FirebaseInstanceId sInstance;

    private final String mToken;

    private FirebaseInstanceId() {
        String id = UUID.randomUUID().toString().replace("-", "");
        mToken = id.substring(0, 11) + ":APA91b" + id.substring(11);
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    public String getToken() {
        return mToken;
    }
}
