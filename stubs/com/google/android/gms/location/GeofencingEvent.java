// Stand-in for Google Play services' location: GeofencingEvent, read from the intent that a
// geofence crossing sends (see GeofencingApi): which transition it was.
package com.google.android.gms.location;

import android.content.Intent;

public final class GeofencingEvent {

    static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";

    private final int mTransition;

    private GeofencingEvent(int transition) {
        mTransition = transition;
    }

    /** The event in the intent, or null when the intent is null. */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        return new GeofencingEvent(intent.getIntExtra(EXTRA_TRANSITION, -1));
    }

    /** Crossings sent here never carry an error. */
    public boolean hasError() {
        return false;
    }

    /** -1: no error. */
    public int getErrorCode() {
        return -1;
    }

    public int getGeofenceTransition() {
        return mTransition;
    }
}
