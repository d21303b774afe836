// Stand-in for Firebase Cloud Messaging's service. On a phone the Play services app hands each
// push sent to this install's token (FirebaseInstanceId) to the app's service that declares the
// action com.google.firebase.MESSAGING_EVENT, which gets it in onMessageReceived. deliver does
// that hand-over here: it starts the app's service with the push, and onStartCommand passes it on.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Starts the app's messaging service with a push of this title and body; false when it has none. */
    public static boolean deliver(Context context, String title, String body) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        ResolveInfo service = context.getPackageManager().resolveService(intent, 0);
        if (service == null) {
            return false;
        }
        context.startService(intent.setClassName(context, service.serviceInfo.name)
                .putExtra(RemoteMessage.TITLE, title).putExtra(RemoteMessage.BODY, body));
        return true;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onMessageReceived(new RemoteMessage(intent.getExtras()));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
