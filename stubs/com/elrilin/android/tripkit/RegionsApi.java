// Stand-in for the routing SDK's RegionsApi: the ride server's regions answer (Retrofit 1).
package com.elrilin.android.tripkit;

import com.elrilin.android.common.model.Region;

import java.util.List;

import retrofit.http.GET;
import rx.Observable;

interface RegionsApi {

    @GET("/regions.json")
    Observable<RegionsResponse> fetchRegionsAsync();

    class RegionsResponse {
        List<Region> regions;
    }
}
