// Stand-in for Google Play services' location: the geofencing service. It keeps the geofences
// the app adds, each with the PendingIntent to send when the phone crosses it. Crossings come
// from LocationServices.triggerGeofence, and from the initial trigger when a geofence is added.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class GeofencingApi {

    private static final class Registration {
        final Geofence geofence;
        final PendingIntent pendingIntent;
        final Context context;
        final long expiresAt;

        Registration(Geofence geofence, PendingIntent pendingIntent, Context context) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.context = context;
            long duration = geofence.getExpirationDuration();
            this.expiresAt = duration == Geofence.NEVER_EXPIRE ? Long.MAX_VALUE
                    : SystemClock.elapsedRealtime() + duration;
        }
    }

    /** By request id; adding a geofence with an id already in use replaces the old one. */
    private final Map<String, Registration> mRegistrations = new LinkedHashMap<>();

    GeofencingApi() {
    }

    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
                                              PendingIntent pendingIntent) {
        checkClient(client);
        Location here = LocationServices.getLastLocation();
        for (Geofence geofence : request.getGeofences()) {
            Registration registration = new Registration(geofence, pendingIntent,
                    client.getContext());
            synchronized (this) {
                mRegistrations.put(geofence.getRequestId(), registration);
            }
            if (here == null) {
                continue;
            }
            boolean inside = isInside(geofence, here);
            // The DWELL bit of the initial trigger is ignored here. The library would report a
            // dwell once the phone had stayed inside for the loitering delay.
            int initial = request.getInitialTrigger();
            if (inside && (initial & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0) {
                trigger(geofence.getRequestId(), Geofence.GEOFENCE_TRANSITION_ENTER);
            } else if (!inside && (initial & GeofencingRequest.INITIAL_TRIGGER_EXIT) != 0) {
                trigger(geofence.getRequestId(), Geofence.GEOFENCE_TRANSITION_EXIT);
            }
        }
        // The status is always success here. The library answers with an error status when
        // geofencing is not available, for instance when location is off, or when the app has more
        // than 100 geofences.
        return new PendingResult<Status>(Status.RESULT_SUCCESS);
    }

    /** Removes every geofence added with this PendingIntent (equal intents match). */
    public PendingResult<Status> removeGeofences(GoogleApiClient client,
                                                 PendingIntent pendingIntent) {
        checkClient(client);
        synchronized (this) {
            Iterator<Registration> it = mRegistrations.values().iterator();
            while (it.hasNext()) {
                if (it.next().pendingIntent.equals(pendingIntent)) {
                    it.remove();
                }
            }
        }
        return new PendingResult<Status>(Status.RESULT_SUCCESS);
    }

    private static void checkClient(GoogleApiClient client) {
        if (!client.hasApi(LocationServices.API)) {
            throw new IllegalArgumentException(
                    "GoogleApiClient is not configured to use the LocationServices.API Api.");
        }
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    private static boolean isInside(Geofence geofence, Location location) {
        float[] distance = new float[1];
        Location.distanceBetween(geofence.getLatitude(), geofence.getLongitude(),
                location.getLatitude(), location.getLongitude(), distance);
        return distance[0] <= geofence.getRadius();
    }

    /** Sends the geofence's PendingIntent for this transition; see LocationServices. */
    boolean trigger(String requestId, int transition) {
        Registration registration;
        synchronized (this) {
            registration = mRegistrations.get(requestId);
            if (registration == null) {
                return false;
            }
            if (SystemClock.elapsedRealtime() >= registration.expiresAt) {
                mRegistrations.remove(requestId);
                return false;
            }
        }
        if ((registration.geofence.getTransitionTypes() & transition) == 0) {
            return false;
        }
        // The fill-in carries only the transition. The library's intent also carries the
        // triggering geofences and location that GeofencingEvent reads.
        Intent fillIn = new Intent();
        fillIn.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
        try {
            registration.pendingIntent.send(registration.context, 0, fillIn);
            return true;
        } catch (PendingIntent.CanceledException e) {
            // A canceled PendingIntent ends its geofences, as on the phone.
            synchronized (this) {
                mRegistrations.remove(requestId);
            }
            return false;
        }
    }
}
