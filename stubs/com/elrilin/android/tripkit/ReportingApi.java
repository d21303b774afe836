// Stand-in for the routing SDK's ReportingApi: posts a report to a server path (Retrofit 1, one
// instance per server).
package com.elrilin.android.tripkit;

import com.google.gson.JsonObject;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;
import rx.Observable;

interface ReportingApi {

    /**
     * path is the URL path without its leading "/", kept as it is.
     */
    @POST("/{path}")
    Observable<Response> reportAsync(@Path(value = "path", encode = false) String path, @Body JsonObject report);
}
