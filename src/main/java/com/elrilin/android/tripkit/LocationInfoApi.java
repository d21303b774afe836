/*
 * Retrofit GET that takes its full address from serverUrl and appends lat and lng as query
 * parameters.
 */
package com.elrilin.android.tripkit;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

interface LocationInfoApi {

    @GET
    Observable<com.elrilin.android.tripkit.LocationInfo> fetchLocationInfoAsync(@Url String serverUrl, @Query("lat") double lat, @Query("lng") double lng);

}
