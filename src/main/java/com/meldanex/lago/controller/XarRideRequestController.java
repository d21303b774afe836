/*
 * Sends ride requests for a search, and confirms or cancels a ride request, reporting progress as
 * Integer message codes on this controller's own EventBus. Both operations share one busy flag on
 * the single instance. A call made while another is in flight is therefore dropped with no event,
 * and every callback path clears the flag. modifyRideRequest picks the confirm or cancel codes
 * from its flag. On failure it leaves a user-facing text in mMessage, which subscribers read
 * through getMessage after the error code.
 */
package com.meldanex.lago.controller;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.meldanex.lago.backend.XarConstantMessageEvent;
import com.meldanex.lago.backend.XarEndPointService;
import com.meldanex.lago.datamodel.XarConfirmationRequest;
import com.meldanex.lago.datamodel.XarCreateRideRequest;
import com.meldanex.lago.datamodel.XarRideOptionIdList;
import com.meldanex.lago.util.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class XarRideRequestController {
    private static final String TAG = LogUtils.makeLogTag(XarRideRequestController.class);
    /**
     * Single shared instance, created by the first getInstance call; it keeps the Context passed
     * on that first call.
     */
    private static XarRideRequestController mInstance;
    private Context mContext;
    private EventBus mEventBus;
    /**
     * Shared by createRideRequest and modifyRideRequest, so only one of them runs at a time.
     */
    private boolean mBusy = false;
    /**
     * Failure text from modifyRideRequest. It starts empty and is set back to empty when no user
     * is logged in.
     */
    private String mMessage = "";

    private XarRideRequestController(Context context){
        mContext = context;
        mEventBus = EventBus.builder().build();
    }

    public static XarRideRequestController getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new XarRideRequestController(context);
        }
        return mInstance;
    }

    /**
     * The option ids are wrapped in a XarRideOptionIdList for the request body. Posts
     * MESSAGE_CREATE_RIDE_REQUEST_START, then MESSAGE_CREATE_RIDE_REQUEST_FINISH on success or
     * MESSAGE_CREATE_RIDE_REQUEST_ERROR on any failure.
     */
    public void createRideRequest(int searchId, List<Integer> idList) {
        if (!mBusy) {
            mBusy = true;
            mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_CREATE_RIDE_REQUEST_START));

            XarEndPointService apiService;
            apiService = XarEndPointService.getInstance(mContext);

            if (apiService.isUserLoggedIn()) {
                // The search id and the option ids go in one body. The list is passed through as
                // given, with no check, so an empty list is still sent.
                XarCreateRideRequest rideRequest = new XarCreateRideRequest(searchId,
                        new XarRideOptionIdList(idList));
                Call<Void> call;
                call = apiService.getEndPoint().createRideRequest(rideRequest);
                call.enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.isSuccessful()) {
                            mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_CREATE_RIDE_REQUEST_FINISH));
                        } else {
                            mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_CREATE_RIDE_REQUEST_ERROR));
                            Crashlytics.logException(new Throwable(response.errorBody().toString()));
                        }

                        mBusy = false;
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_CREATE_RIDE_REQUEST_ERROR));
                        mBusy = false;
                        Crashlytics.logException(t);
                    }
                });
            } else {
                mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_CREATE_RIDE_REQUEST_ERROR));
                mBusy = false;
            }
        }
    }

    /**
     * confirm chooses the event set: MESSAGE_CONFIRM_RIDE_REQUEST_START, _FINISH and _ERROR for
     * start, success and failure when confirming; MESSAGE_CANCEL_RIDE_REQUEST_START, _FINISH and
     * _ERROR when cancelling. On failure the text is stored in mMessage for getMessage.
     */
    public void modifyRideRequest(int rideRequestId, final boolean confirm) {
        if (!mBusy) {
            mBusy = true;
            // The confirm flag picks the code set here and again in each callback; the callbacks
            // can read it because the parameter is final.
            int msg = confirm ? XarConstantMessageEvent.MESSAGE_CONFIRM_RIDE_REQUEST_START : XarConstantMessageEvent.MESSAGE_CANCEL_RIDE_REQUEST_START;

            mEventBus.post(new Integer(msg));

            XarEndPointService apiService;
            apiService = XarEndPointService.getInstance(mContext);

            if (apiService.isUserLoggedIn()) {
                Call<Void> call = apiService.getEndPoint().
                        confirmRideRequest(rideRequestId, new XarConfirmationRequest(confirm));
                call.enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.isSuccessful()) {
                            int msg = confirm ? XarConstantMessageEvent.MESSAGE_CONFIRM_RIDE_REQUEST_FINISH : XarConstantMessageEvent.MESSAGE_CANCEL_RIDE_REQUEST_FINISH;
                            mEventBus.post(new Integer(msg));
                        } else {
                            String messageDefaultError;
                            if (confirm) {
                                messageDefaultError = "An error has occurred trying to confirm this ride. Please, Try again.";
                            } else {
                                messageDefaultError = "An error has occurred trying to cancel this ride request. Please, Try again.";
                            }

                            // A 401 gets a fixed text saying the request is no longer available;
                            // any other HTTP error gets the text chosen above. For example,
                            // confirm false with a 500 response stores the cancel text.
                            mMessage = response.code() == 401 ? "Ride request is no more available" :
                                            messageDefaultError;
                            int msg = confirm ? XarConstantMessageEvent.MESSAGE_CONFIRM_RIDE_REQUEST_ERROR : XarConstantMessageEvent.MESSAGE_CANCEL_RIDE_REQUEST_ERROR;
                            mEventBus.post(new Integer(msg));
                            Crashlytics.logException(new Throwable(response.errorBody().toString()));
                        }

                        mBusy = false;
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        String messageDefaultError;
                        if (confirm) {
                            messageDefaultError = "An error has occurred trying to confirm this ride. Please, Try again.";
                        } else {
                            messageDefaultError = "An error has occurred trying to cancel this ride request. Please, Try again.";
                        }

                        // A network failure never gets the 401 text; it always stores the default
                        // text for the action.
                        mMessage = messageDefaultError;
                        int msg = confirm ? XarConstantMessageEvent.MESSAGE_CONFIRM_RIDE_REQUEST_ERROR : XarConstantMessageEvent.MESSAGE_CANCEL_RIDE_REQUEST_ERROR;
                        mEventBus.post(new Integer(msg));
                        mBusy = false;
                        Crashlytics.logException(t);
                    }
                });
            } else {
                // When no user is logged in, the text is cleared, so getMessage returns an empty
                // string rather than an earlier failure's text.
                mMessage = "";
                mEventBus.post(new Integer(confirm ? XarConstantMessageEvent.MESSAGE_CONFIRM_RIDE_REQUEST_ERROR : XarConstantMessageEvent.MESSAGE_CANCEL_RIDE_REQUEST_ERROR));
                mBusy = false;
            }
        }
    }

    /**
     * Last failure text. A success does not clear it, so read it only after
     * MESSAGE_CONFIRM_RIDE_REQUEST_ERROR or MESSAGE_CANCEL_RIDE_REQUEST_ERROR.
     */
    public String getMessage() {
        return mMessage;
    }

    public void registerForEvents(Object context) {
        // There is no isRegistered guard here. Registering the same object twice makes EventBus
        // throw.
        mEventBus.register(context);
    }

    public void unregisterForEvents(Object context) {
        mEventBus.unregister(context);
    }
}
