// Stand-in for the routing SDK's TripUpdateApi: fetches a trip's update URL (Retrofit 2).
package com.elrilin.android.tripkit;

import retrofit2.http.GET;
import retrofit2.http.Url;
import rx.Observable;

interface TripUpdateApi {

    @GET
    Observable<RoutingApi.RoutingResponse> fetchUpdateAsync(@Url String updateUrl);
}
