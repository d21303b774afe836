// Stand-in for the routing SDK's booking: the booking server's forms and provider list, fetched at
// the absolute URLs the server hands out.
package com.elrilin.android.tripkit.booking;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

import rx.Observable;

public interface BookingApi {
    @GET
    Observable<BookingForm> getFormAsync(@Url String url);

    @POST
    Observable<BookingForm> postFormAsync(@Url String url, @Body InputForm inputForm);

    @GET
    Observable<List<AuthProvider>> fetchProvidersAsync(@Url String url);
}
