// Stand-in for Google Play services' places: Places, the entry to the Geo Data and Place
// Detection services, which work from the stand-in's own place list (places.json).
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Places {

    public static final Api<Api.ApiOptions.NoOptions> GEO_DATA_API =
            new Api<Api.ApiOptions.NoOptions>("Places.GEO_DATA_API");

    public static final Api<Api.ApiOptions.NoOptions> PLACE_DETECTION_API =
            new Api<Api.ApiOptions.NoOptions>("Places.PLACE_DETECTION_API");

    public static final GeoDataApi GeoDataApi = new GeoDataApi();

    public static final PlaceDetectionApi PlaceDetectionApi = new PlaceDetectionApi();

    private Places() {
    }

    static void checkClient(GoogleApiClient client, Api<?> api) {
        if (!client.hasApi(api)) {
            throw new IllegalArgumentException(
                    "GoogleApiClient is not configured to use the " + api + " Api.");
        }
    }
}
