/*
 * Declares the backend HTTP calls as a Retrofit interface. Each method maps to one path relative
 * to the Retrofit base URL: {id} comes from @Path, query values from @Query and the request body
 * from @Body. Every method returns a Call, which sends nothing until execute or enqueue runs it;
 * Call<Void> methods yield only the response status. The constants give status codes and paging
 * defaults for the listing calls.
 */
package com.meldanex.lago.backend;

import com.meldanex.lago.datamodel.XarBookingInfo;
import com.meldanex.lago.datamodel.XarConfirmationRequest;
import com.meldanex.lago.datamodel.XarCreateRideOfferRequest;
import com.meldanex.lago.datamodel.XarCreateRideRequest;
import com.meldanex.lago.datamodel.XarCreateTravellerRequest;
import com.meldanex.lago.datamodel.XarModifyBooking;
import com.meldanex.lago.datamodel.XarModifyRideOffer;
import com.meldanex.lago.datamodel.XarRideOffer;
import com.meldanex.lago.datamodel.XarRideSearchList;
import com.meldanex.lago.datamodel.XarSearch;
import com.meldanex.lago.datamodel.XarSearchRequest;
import com.meldanex.lago.datamodel.XarSendOTP;
import com.meldanex.lago.datamodel.XarVerifyOTP;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface XarEndPointInterface {
    /**
     * These single-letter String codes have the same type as the Status and Active query
     * parameters below.
     */
    public static final String RIDE_STATUS_ACTIVE = "Y";
    public static final String RIDE_STATUS_CANCELLED = "N";
    public static final String RIDE_STATUS_ALL = "A";
    public static final String RIDE_STATUS_PAST = "P";
    public static final String RIDE_STATUS_FUTURE = "F";
    /**
     * Paging defaults: StartIndex 0 with Count 15 asks for the first 15 rows, and the next page
     * starts at 15.
     */
    public static final int DEFAULT_ROW_COUNT = 15;
    public static final int DEFAULT_START_INDEX = 0;
    
    @GET("RideOffer/{id}")
    Call<XarRideOffer> getRideOffer(@Path("id") int id);

    @GET("Booking/{id}")
    Call<XarBookingInfo> getBookingInfo(@Path("id") int id);

    /**
     * For example, bookings(0, 15, RIDE_STATUS_ACTIVE) requests
     * Booking?StartIndex=0&Count=15&Status=Y. Retrofit omits a query parameter whose value is
     * null.
     */
    @GET("Booking")
    Call<XarRespBookingModel> bookings(@Query("StartIndex") int start, @Query("Count") int count,
                                       @Query("Status") String status);

    @GET("Search/{id}/PendingRequests")
    Call<XarRespPendingTravellerRequestModel> getSearchPendingTravellerRequests(@Path("id") int id);

    /**
     * The confirmation goes as the PUT body; modifySearch reuses the same body type for
     * Search/{id}.
     */
    @PUT("RideRequest/{id}")
    Call<Void> confirmRideRequest(@Path("id") int id, @Body XarConfirmationRequest confirmation);


    @PUT("TravellerRequest/{id}")
    Call<Void> confirmTravellerRequest(@Path("id") int id, @Body XarConfirmationRequest request);

    @GET("RideOffer/{id}/PendingRequests")
    Call<XarRespPendingRideRequestModel> getRideOfferPendingRequests(@Path("id") int id);

    /**
     * Unlike createRideRequest and createTravellersRequest, this POST returns a body, read as
     * XarRespCreateRideOfferModel.
     */
    @POST("RideOffer")
    Call<XarRespCreateRideOfferModel> createRideOffer(@Body XarCreateRideOfferRequest offerRequest);

    @POST("RideRequest")
    Call<Void> createRideRequest(@Body XarCreateRideRequest rideRequest);



    @POST("Search")
    Call<XarRespSearchModel> searchRequest(@Body XarSearchRequest rideOfferRequest);

    @PUT("Booking/{id}")
    Call<Void> modifyBooking(@Path("id") int id, @Body XarModifyBooking booking);

    @PUT("RideOffer/{id}")
    Call<Void> modifyRideOffer(@Path("id") int id, @Body XarModifyRideOffer rideOffer);

    @GET("Search")
    Call<XarRideSearchList> persistedSearchList();

    @PUT("Search/{id}")
    Call<Void> modifySearch(@Path("id") int id, @Body XarConfirmationRequest confirmation);

    @POST("TravellerRequest")
    Call<Void> createTravellersRequest(@Body XarCreateTravellerRequest travellerRequest);

    @POST("Mobile/sendOTP")
    Call<Void> sendOTP(@Body XarSendOTP sendOTP);

    @POST("Mobile/verifyOTP")
    Call<Void> verifyOTP(@Body XarVerifyOTP verifyOTP);

    /**
     * Same path and reply as getSearchPendingTravellerRequests.
     */
    @GET("Search/{id}/PendingRequests")
    Call<XarRespPendingTravellerRequestModel> pendingTravellerRequests(@Path("id") int id);

    @GET("RideRequest")
    Call<XarRespRideRequestModel> rideRequests(
            @Query("StartIndex") int startIndex,
            @Query("Count") int rowsCount,
            @Query("Status") String status);


    /**
     * Same paging as rideRequests, plus an Active parameter.
     */
    @GET("RideOffer")
    Call<XarRespRideOfferModel> rideOffers(
            @Query("StartIndex") int startIndex,
            @Query("Count") int rowsCount,
            @Query("Status") String status,
            @Query("Active") String active);


    @GET("Search/{id}")
    Call<XarSearch> getPersistedSearch(@Path("id") int id);
}
