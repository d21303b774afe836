/*
 * Fetches a single ride offer by id and keeps it for getRideOffer. Progress is reported as Integer
 * message codes on the controller's EventBus. getInstance builds a new controller with its own bus
 * and busy flag on every call. The caller must therefore keep the returned object, register on it,
 * start the fetch on it and read the offer from that same object. Each instance runs one fetch at
 * a time, and a call made while busy is dropped with no event.
 */
package com.meldanex.lago.controller;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.meldanex.lago.backend.XarConstantMessageEvent;
import com.meldanex.lago.backend.XarEndPointService;
import com.meldanex.lago.datamodel.XarRideOffer;
import com.meldanex.lago.util.LogUtils;

import de.greenrobot.event.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class XarRideOfferInfoController {
    private static final String TAG = LogUtils.makeLogTag(XarRideOfferInfoController.class);
    private Context mContext;
    private EventBus mEventBus;
    private boolean mBusy = false;
    /**
     * Replaced by each successful response and left unchanged by a failure.
     */
    private XarRideOffer mRideOffer;

    private XarRideOfferInfoController(Context context){
        mContext = context;
        mEventBus = EventBus.builder().build();
    }

    public XarRideOffer getRideOffer() {
        return mRideOffer;
    }

    /**
     * Not a singleton despite the name. Each call returns a fresh controller with its own bus and
     * state, so separate callers never receive each other's codes.
     */
    public static XarRideOfferInfoController getInstance(Context context) {
        return new XarRideOfferInfoController(context);
    }

    /**
     * Posts MESSAGE_GET_RIDE_OFFER_INFO_START, then MESSAGE_GET_RIDE_OFFER_INFO_FINISH after
     * storing the offer, or MESSAGE_GET_RIDE_OFFER_INFO_ERROR on any failure. getRideOffer stays
     * null until a request succeeds.
     */
    public void getRideOfferFromId(int rideOfferId) {
        // While busy, the call is dropped silently; not even the start code is posted.
        if (!mBusy) {
            mBusy = true;
            mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_GET_RIDE_OFFER_INFO_START));

            XarEndPointService apiService;
            apiService = XarEndPointService.getInstance(mContext);

            if (apiService.isUserLoggedIn()) {
                Callback<XarRideOffer> callback = new Callback<XarRideOffer>() {
                    @Override
                    public void onResponse(Call<XarRideOffer> call, Response<XarRideOffer> response) {
                        if (response.isSuccessful()) {
                            // Stored before the finish code is posted, so subscribers can read
                            // getRideOffer while handling that code.
                            mRideOffer = response.body();
                            mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_GET_RIDE_OFFER_INFO_FINISH));
                        } else {
                            mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_GET_RIDE_OFFER_INFO_ERROR));
                            Crashlytics.logException(new Throwable(response.errorBody().toString()));
                        }

                        mBusy = false;
                    }

                    @Override
                    public void onFailure(Call<XarRideOffer> call, Throwable t) {
                        mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_GET_RIDE_OFFER_INFO_ERROR));
                        mBusy = false;
                        Crashlytics.logException(t);
                    }
                };

                Call<XarRideOffer> call;
                call = apiService.getEndPoint().getRideOffer(rideOfferId);

                call.enqueue(callback);
            } else {
                // When no user is logged in, no request is made, and the error code follows the
                // start code within this same call.
                mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_GET_RIDE_OFFER_INFO_ERROR));
                mBusy = false;
            }
        }
    }

    public void registerForEvents(Object context) {
        mEventBus.register(context);
    }

    public void unregisterForEvents(Object context) {
        mEventBus.unregister(context);
    }
}
