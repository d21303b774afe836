// Stand-in for Google Play services' base: thrown when the Play services app is out of date or
// disabled and the user can repair it.
package com.google.android.gms.common;

import android.content.Intent;

public class GooglePlayServicesRepairableException extends Exception {

    private final int mConnectionStatusCode;

    public GooglePlayServicesRepairableException(int connectionStatusCode, String message,
                                                 Intent intent) {
        super(message);
        mConnectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return mConnectionStatusCode;
    }
}
