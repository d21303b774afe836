// Stand-in for Google Play services' location: LocationServices, the entry to the fused location
// provider and to geofencing. The phone's last known location is kept here; tests and the start
// command set it with setLastLocation (by default a point in Bengaluru). triggerGeofence makes
// the phone cross a geofence that the app added.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api<Api.ApiOptions.NoOptions> API =
            new Api<Api.ApiOptions.NoOptions>("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static final GeofencingApi GeofencingApi = new GeofencingApi();

    private static Location sLastLocation = newLocation(12.9716, 77.5946);

    private LocationServices() {
    }

    private static Location newLocation(double latitude, double longitude) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(20f);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Sets the phone's last known location; null means the phone has no fix. */
    public static synchronized void setLastLocation(Location location) {
        sLastLocation = location == null ? null : new Location(location);
    }

    /** The phone's last known location (a copy), or null when it has no fix. */
    public static synchronized Location getLastLocation() {
        return sLastLocation == null ? null : new Location(sLastLocation);
    }

    /**
     * Makes the phone cross the geofence requestId: if it is registered, not expired and watches
     * this transition (Geofence.GEOFENCE_TRANSITION_*), its PendingIntent is sent with the
     * transition. Returns whether it was sent.
     */
    public static boolean triggerGeofence(String requestId, int transition) {
        return GeofencingApi.trigger(requestId, transition);
    }
}
