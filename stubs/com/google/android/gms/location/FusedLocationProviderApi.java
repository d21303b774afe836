// Stand-in for Google Play services' location: the fused location provider, which answers with
// the phone's last known location kept by LocationServices.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public final class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        if (!client.hasApi(LocationServices.API)) {
            throw new IllegalArgumentException(
                    "GoogleApiClient is not configured to use the LocationServices.API Api.");
        }
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return LocationServices.getLastLocation();
    }
}
