// Stand-in for Google Play services' ProviderInstaller, which updates the phone's security
// provider from the Play services app. Here the platform's own provider is the one in use, so
// there is nothing to install; the call only records that it was made.
package com.google.android.gms.security;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public final class ProviderInstaller {

    /** How many times installIfNeeded was called. */
    public static int installCalls;

    private ProviderInstaller() {
    }

    public static synchronized void installIfNeeded(Context context)
            throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        }
        installCalls++;
    }
}
