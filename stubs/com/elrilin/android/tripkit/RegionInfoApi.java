// Stand-in for the routing SDK's RegionInfoApi: a region server's region info and its transport
// modes around a point (Retrofit 1, one instance per region URL).
package com.elrilin.android.tripkit;

import com.elrilin.android.common.model.TransportMode;
import com.google.gson.JsonObject;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;
import rx.Observable;

interface RegionInfoApi {

    /**
     * The body names the region: {"region": "<region name>"}.
     */
    @POST("/regionInfo.json")
    Observable<RegionInfoResponse> fetchRegionInfoAsync(@Body JsonObject body);

    @GET("/modes.json")
    Observable<TransportModesResponse> fetchTransportModesAsync(@Query("lat") double lat, @Query("lng") double lng);

    class TransportModesResponse {
        List<TransportMode> modes;
    }
}
