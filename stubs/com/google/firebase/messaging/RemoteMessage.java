// Stand-in for Firebase Cloud Messaging's message: a push as the app's messaging service gets
// it, with the title and body of its notification.
package com.google.firebase.messaging;

import android.os.Bundle;

public final class RemoteMessage {

    static final String TITLE = "gcm.notification.title";
    static final String BODY = "gcm.notification.body";

    private final Notification mNotification;

    public RemoteMessage(Bundle bundle) {
        mNotification = new Notification(bundle.getString(TITLE), bundle.getString(BODY));
    }

    public Notification getNotification() {
        return mNotification;
    }

    public static class Notification {

        private final String mTitle;
        private final String mBody;

        Notification(String title, String body) {
            mTitle = title;
            mBody = body;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getBody() {
            return mBody;
        }
    }
}
