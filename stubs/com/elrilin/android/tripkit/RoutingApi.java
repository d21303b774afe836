// Stand-in for the routing SDK's RoutingApi: a region server's routing answer (Retrofit 1, one
// instance per region URL).
package com.elrilin.android.tripkit;

import com.elrilin.android.common.model.TripGroup;

import java.util.List;
import java.util.Map;

import retrofit.http.GET;
import retrofit.http.QueryMap;
import rx.Observable;

interface RoutingApi {

    @GET("/routing.json")
    Observable<RoutingResponse> fetchRoutesAsync(@QueryMap Map<String, Object> query);

    /**
     * {"groups":[{"trips":[{"segments":[...]}]}]}, the same shape as a trip update.
     */
    class RoutingResponse {
        List<TripGroup> groups;
    }
}
