/*
 * Singleton controller that sends traveller-request actions to the backend, namely creating a
 * request for a ride offer and confirming or cancelling an existing request. It reports each
 * outcome only as Integer message codes on its own EventBus and stores no results. Each operation
 * checks and sets the shared mBusy flag, posts START, checks login through XarEndPointService, and
 * enqueues a Retrofit call. Its callback posts FINISH or ERROR and clears mBusy. Listeners must
 * register through registerForEvents before calling, and a call made while another is in flight is
 * dropped without any event.
 */
package com.meldanex.lago.controller;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.meldanex.lago.backend.XarConstantMessageEvent;
import com.meldanex.lago.backend.XarEndPointService;
import com.meldanex.lago.datamodel.XarConfirmationRequest;
import com.meldanex.lago.datamodel.XarCreateTravellerRequest;
import com.meldanex.lago.datamodel.XarRideRequestList;
import com.meldanex.lago.util.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class XarTravellerRequestController {


    /**
     * Kept from the first getInstance call only; later calls reuse the instance and ignore their
     * Context.
     */
    private Context mContext;

    /**
     * Private bus, so only subscribers added through registerForEvents see these codes.
     */
    private EventBus mEventBus;
    /**
     * Guard shared by createTravellerRequest and confirmTravellerRequest, so only one of them can
     * be in flight at a time.
     */
    private boolean mBusy=false;

    private static final String TAG = LogUtils.makeLogTag(XarTravellerRequestController.class);

    private static XarTravellerRequestController mInstance;

    private XarTravellerRequestController(Context context) {
        mContext = context;
        mEventBus = EventBus.builder().build();
    }

    /**
     * Lazy creation with no synchronization. The first caller's Context is kept.
     */
    public static XarTravellerRequestController getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new XarTravellerRequestController(context);
        }
        return mInstance;
    }

    /**
     * Posts MESSAGE_CREATE_TRAVELLER_REQUEST_START at start, then
     * MESSAGE_CREATE_TRAVELLER_REQUEST_FINISH on success or MESSAGE_CREATE_TRAVELLER_REQUEST_ERROR
     * on an error reply or network failure. The option ids are wrapped in an XarRideRequestList
     * for the request body.
     */
    public void createTravellerRequest(int rideOfferId, ArrayList<Integer> providedRideOptionIds){

        if (mBusy)
            return;

        mBusy = true;

        // START is posted before the login check, so a logged-out user receives START followed
        // immediately by ERROR.
        mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_CREATE_TRAVELLER_REQUEST_START));

        XarEndPointService apiService =  XarEndPointService.getInstance(mContext);

        if (!apiService.isUserLoggedIn()) {
            mBusy = false;
            mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_CREATE_TRAVELLER_REQUEST_ERROR));
            return;
        }
        // The ride option ids are passed through as given. The offer id and the wrapped list make
        // up the whole body.
        XarCreateTravellerRequest postRequest = new XarCreateTravellerRequest(rideOfferId,new XarRideRequestList(providedRideOptionIds));
        Call<Void> call = apiService.getEndPoint().createTravellersRequest(postRequest);
        // Callbacks arrive later, on Android's main thread under Retrofit. mBusy stays set until
        // one of them runs.
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful())
                    mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_CREATE_TRAVELLER_REQUEST_FINISH));
                else {
                    mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_CREATE_TRAVELLER_REQUEST_ERROR));
                    Crashlytics.logException(new Throwable(response.errorBody().toString()));
                }
                // Cleared after the event is posted, so a new request started from a handler that
                // runs synchronously during that post is dropped.
                mBusy = false;
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_CREATE_TRAVELLER_REQUEST_ERROR));
                mBusy = false;
                Crashlytics.logException(t);
            }
        });
    }

    /**
     * The status picks the code set: true posts MESSAGE_CONFIRM_TRAVELLER_REQUEST_START, _FINISH
     * and _ERROR for start, success and failure; false posts
     * MESSAGE_CANCEL_TRAVELLER_REQUEST_START, _FINISH and _ERROR. It shares mBusy with
     * createTravellerRequest.
     */
    public void confirmTravellerRequest(int travellerRequestId, final boolean status){
        if (mBusy)
            return;

        mBusy = true;
        mEventBus.post(new Integer(status ? XarConstantMessageEvent.MESSAGE_CONFIRM_TRAVELLER_REQUEST_START : XarConstantMessageEvent.MESSAGE_CANCEL_TRAVELLER_REQUEST_START));

        XarEndPointService apiService =  XarEndPointService.getInstance(mContext);

        if (!apiService.isUserLoggedIn()) {
            mBusy = false;
            mEventBus.post(new Integer(status ? XarConstantMessageEvent.MESSAGE_CONFIRM_TRAVELLER_REQUEST_ERROR : XarConstantMessageEvent.MESSAGE_CANCEL_TRAVELLER_REQUEST_ERROR));
            return;
        }
        // Confirm and cancel differ only in this flag and in the event codes chosen from status.
        XarConfirmationRequest postRequest = new XarConfirmationRequest(status);
        // The request id is a separate endpoint argument. The body carries only the confirmation
        // flag.
        Call<Void> call = apiService.getEndPoint().confirmTravellerRequest(travellerRequestId, postRequest);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful())
                    mEventBus.post(new Integer(status ? XarConstantMessageEvent.MESSAGE_CONFIRM_TRAVELLER_REQUEST_FINISH : XarConstantMessageEvent.MESSAGE_CANCEL_TRAVELLER_REQUEST_FINISH));
                else {
                    mEventBus.post(new Integer(status ? XarConstantMessageEvent.MESSAGE_CONFIRM_TRAVELLER_REQUEST_ERROR : XarConstantMessageEvent.MESSAGE_CANCEL_TRAVELLER_REQUEST_ERROR));
                    Crashlytics.logException(new Throwable(response.errorBody().toString()));
                }
                mBusy = false;
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                mEventBus.post(new Integer(status ? XarConstantMessageEvent.MESSAGE_CONFIRM_TRAVELLER_REQUEST_ERROR : XarConstantMessageEvent.MESSAGE_CANCEL_TRAVELLER_REQUEST_ERROR));
                // Unlike createTravellerRequest, this path logs the failure before clearing mBusy.
                // Either way the ERROR code is posted first.
                Crashlytics.logException(t);
                mBusy = false;
            }
        });
    }

    /**
     * The argument is the subscriber object whose event methods receive the codes.
     */
    public void registerForEvents(Object context) {
        mEventBus.register(context);
    }

    public void unregisterForEvents(Object context) {
        mEventBus.unregister(context);
    }
}
