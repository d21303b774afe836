// Stand-in for Google Play services' places: the Place Detection service. The current place is
// the places of the stand-in's list nearest to the phone's last known location.
package com.google.android.gms.location.places;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;

import java.util.Collections;

public final class PlaceDetectionApi {

    PlaceDetectionApi() {
    }

    /** Places near the phone, likeliest first; an error status when the phone has no fix. */
    public PendingResult<PlaceLikelihoodBuffer> getCurrentPlace(GoogleApiClient client,
                                                                PlaceFilter filter) {
        Places.checkClient(client, Places.PLACE_DETECTION_API);
        Location here = LocationServices.getLastLocation();
        PlaceLikelihoodBuffer buffer = here == null
                ? new PlaceLikelihoodBuffer(Collections.<PlaceLikelihood>emptyList(),
                        new Status(Status.ERROR, "no location fix"))
                : new PlaceLikelihoodBuffer(PlaceStore.get().nearest(here), Status.RESULT_SUCCESS);
        return new PendingResult<PlaceLikelihoodBuffer>(buffer);
    }
}
