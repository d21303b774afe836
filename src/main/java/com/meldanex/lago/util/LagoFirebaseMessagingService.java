package com.meldanex.lago.util;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.meldanex.lago.xar.XarNotificationPopupActivity;

/**
 * Receives the push messages the ride server sends to this device's token, and shows each one's
 * title and body in the notification popup.
 */
public class LagoFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Intent intent = new Intent(this, XarNotificationPopupActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(XarNotificationPopupActivity.TITLE, remoteMessage.getNotification().getTitle());
        intent.putExtra(XarNotificationPopupActivity.MESSAGE, remoteMessage.getNotification().getBody());
        startActivity(intent);
    }
}
