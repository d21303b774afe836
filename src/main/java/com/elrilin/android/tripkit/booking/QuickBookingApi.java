/*
 * Retrofit GET to a full URL given by the caller, emitting the QuickBooking list as an Observable.
 */
package com.elrilin.android.tripkit.booking;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Url;

import rx.Observable;

public interface QuickBookingApi {
    @GET
    Observable<List<QuickBooking>> fetchQuickBookingsAsync(@Url String url);
}
