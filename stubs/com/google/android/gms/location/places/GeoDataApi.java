// Stand-in for Google Play services' places: the Geo Data service. It searches the stand-in's
// place list by typed text and looks places up by id (see PlaceStore).
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

public final class GeoDataApi {

    GeoDataApi() {
    }

    /** Places matching the text, those in bounds (if given) first; filter is not used. */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
            GoogleApiClient client, String query, LatLngBounds bounds, AutocompleteFilter filter) {
        Places.checkClient(client, Places.GEO_DATA_API);
        List<AutocompletePrediction> predictions = PlaceStore.get().predictions(query, bounds);
        return new PendingResult<AutocompletePredictionBuffer>(
                new AutocompletePredictionBuffer(predictions, Status.RESULT_SUCCESS));
    }

    /** The places with these ids; the status is an error when none is known. */
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        Places.checkClient(client, Places.GEO_DATA_API);
        List<Place> places = PlaceStore.get().byIds(placeIds);
        Status status = places.isEmpty() ? new Status(Status.ERROR, "NOT_FOUND")
                : Status.RESULT_SUCCESS;
        return new PendingResult<PlaceBuffer>(new PlaceBuffer(places, status));
    }
}
