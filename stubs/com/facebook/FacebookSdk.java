// Stand-in for the Facebook Android SDK: FacebookSdk, which must be initialised before logging
// in. The stand-in's sign-in service is in this process (see login.LoginManager).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static volatile Context sApplicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context applicationContext) {
        if (applicationContext == null) {
            throw new IllegalArgumentException("Argument 'applicationContext' cannot be null");
        }
        sApplicationContext = applicationContext.getApplicationContext() != null
                ? applicationContext.getApplicationContext() : applicationContext;
    }

    public static boolean isInitialized() {
        return sApplicationContext != null;
    }
}
