/*
 * Creates a ride offer from a route and a departure time, and modifies an existing offer, for
 * example to cancel it. Each operation posts Integer start, finish and error codes on this
 * controller's own EventBus. After the finish code, callers read the ride requests and the new
 * offer id from a successful create through getRideRequests and getRideOfferId. A failed create
 * leaves text for getMessageError. Both operations share one busy flag, so a call made while
 * another is in flight is dropped with no event.
 */
package com.meldanex.lago.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.meldanex.lago.backend.XarConstantMessageEvent;
import com.meldanex.lago.backend.XarEndPointService;
import com.meldanex.lago.backend.XarRespCreateRideOfferModel;
import com.meldanex.lago.datamodel.XarCreateRideOfferRequest;
import com.meldanex.lago.datamodel.XarMapPoint;
import com.meldanex.lago.datamodel.XarModifyRideOffer;
import com.meldanex.lago.datamodel.XarRideRequest;
import com.meldanex.lago.util.LogUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class XarRideOfferController {
    private static final String TAG = LogUtils.makeLogTag(XarRideOfferController.class);
    /**
     * Single shared instance, created by the first getInstance call; it keeps the Context passed
     * on that first call.
     */
    private static XarRideOfferController mInstance;
    private Context mContext;
    private EventBus mEventBus;
    /**
     * Shared by creating and modifying, so only one of them runs at a time.
     */
    private boolean mBusy = false;
    /**
     * Cleared at the start of each create and replaced by the server's list on success.
     */
    private ArrayList<XarRideRequest> mRideRequestList = new ArrayList<>();
    /**
     * Id of the last offer created. It is 0 until a create succeeds, and a failed create leaves it
     * unchanged.
     */
    private int mRideOfferId;
    /**
     * Holds the last create-offer error text. A success does not clear it, so read it only after
     * MESSAGE_CREATE_RIDE_OFFERS_ERROR.
     */
    private String mMessageError = "";

    public static final String ACTION_CANCEL = "cancel";

    private XarRideOfferController(Context context){
        mContext = context;
        mEventBus = EventBus.builder().build();
    }

    public static XarRideOfferController getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new XarRideOfferController(context);
        }
        return mInstance;
    }

    public ArrayList<XarRideRequest> getRideRequests() {
        return mRideRequestList;
    }

    public int getRideOfferId() {
        return mRideOfferId;
    }

    public String getMessageError() {
        return mMessageError;
    }
    /**
     * The previous requests are cleared before the call, so getRideRequests is empty until
     * MESSAGE_CREATE_RIDE_OFFERS_FINISH. Posts MESSAGE_CREATE_RIDE_OFFERS_START first, then
     * MESSAGE_CREATE_RIDE_OFFERS_FINISH or MESSAGE_CREATE_RIDE_OFFERS_ERROR.
     */
    public void loadRideRequests(XarMapPoint source, XarMapPoint destination, int time) {

        if (!mBusy) {

            if (mRideRequestList == null) {
                mRideRequestList = new ArrayList<>();
            }

            mRideRequestList.clear();
            mBusy = true;
            mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_CREATE_RIDE_OFFERS_START));

            XarEndPointService apiService;
            apiService = XarEndPointService.getInstance(mContext);

            Callback<XarRespCreateRideOfferModel> callback;
            Call<XarRespCreateRideOfferModel> call;

            if (apiService.isUserLoggedIn()) {

                // read from shared preferences
                final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
                // The maximum passenger count falls back to 3 when the preference is unset. The
                // stored value must be an int, since SharedPreferences.getInt throws
                // ClassCastException for a value of another type.
                final int maxPassengers = sp.getInt("PREF_XAR_USER_MAX_TRAVEL_PARTNERS", 3);

                XarCreateRideOfferRequest rideOfferRequest;
                rideOfferRequest = new XarCreateRideOfferRequest(
                        source, destination, time, maxPassengers);

                // The call is only built here; nothing is sent until the enqueue at the end of
                // this branch.
                call = apiService.getEndPoint().createRideOffer(rideOfferRequest);

                callback = new Callback<XarRespCreateRideOfferModel>() {
                    @Override
                    public void onResponse(Call<XarRespCreateRideOfferModel> call, Response<XarRespCreateRideOfferModel> response) {
                        if (response.isSuccessful()) {

                            final XarRespCreateRideOfferModel resp = response.body();
                            // The field is replaced by the response's list. A list taken from
                            // getRideRequests before the call is therefore the cleared one and
                            // stays empty.
                            mRideRequestList = (ArrayList<XarRideRequest>) resp.getRideRequests();
                            mRideOfferId = resp.getRideOfferId();

                            mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_CREATE_RIDE_OFFERS_FINISH));
                        } else {
                            try {
                                // Uses the "message" field of the error body when present,
                                // otherwise a fixed text. If reading or parsing fails,
                                // mMessageError keeps its old value and
                                // MESSAGE_CREATE_RIDE_OFFERS_ERROR is still posted.
                                JSONObject error = new JSONObject(response.errorBody().string());
                                // For example, an error body {"message":"No route"} stores No
                                // route, and an error body {} stores the fixed text.
                                if (error != null && error.has("message")) {
                                    mMessageError = error.getString("message");
                                } else {
                                    mMessageError = "Error trying to create a ride";
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // Posted after mMessageError is set, so subscribers can read
                            // getMessageError while handling this code.
                            mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_CREATE_RIDE_OFFERS_ERROR));
                            Crashlytics.logException(new Throwable(response.errorBody().toString()));
                        }

                        mBusy = false;
                    }

                    @Override
                    public void onFailure(Call<XarRespCreateRideOfferModel> call, Throwable t) {
                        mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_CREATE_RIDE_OFFERS_ERROR));
                        mBusy = false;
                        Crashlytics.logException(t);
                    }
                };

                call.enqueue(callback);
            } else {
                // When no user is logged in, the error code is posted without touching
                // mMessageError. getMessageError can then return text from an earlier failure.
                mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_CREATE_RIDE_OFFERS_ERROR));
                mBusy = false;
            }
        }
    }

    /**
     * action goes to the server as given; ACTION_CANCEL is the value exposed for cancelling. Posts
     * MESSAGE_CANCEL_RIDE_OFFER_START, then MESSAGE_CANCEL_RIDE_OFFER_FINISH or
     * MESSAGE_CANCEL_RIDE_OFFER_ERROR.
     */
    public void modifyRideOffer(int rideOfferId, String action, int availableSeats) {
        // Shares mBusy with loadRideRequests, so a modify made during a create is dropped without
        // events.
        if (!mBusy) {
            mBusy = true;
            // The cancel start, finish and error codes are used whatever action is passed.
            mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_CANCEL_RIDE_OFFER_START));

            XarEndPointService apiService;
            apiService = XarEndPointService.getInstance(mContext);

            if (apiService.isUserLoggedIn()) {
                // The offer id goes to the endpoint as its own argument, while the action and seat
                // count travel in the body.
                Call<Void> call = apiService.getEndPoint().modifyRideOffer(rideOfferId,
                        new XarModifyRideOffer(action, availableSeats));

                call.enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.isSuccessful()) {
                            mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_CANCEL_RIDE_OFFER_FINISH));
                        } else {
                            mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_CANCEL_RIDE_OFFER_ERROR));
                            Crashlytics.logException(new Throwable(response.errorBody().toString()));
                        }

                        mBusy = false;
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_CANCEL_RIDE_OFFER_ERROR));
                        mBusy = false;
                        Crashlytics.logException(t);
                    }
                });
            } else {
                mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_CANCEL_RIDE_OFFER_ERROR));
                mBusy = false;
            }
        }
    }

    public void registerForEvents(Object context) {
        // There is no isRegistered guard here, although unregisterForEvents below has one.
        // Registering the same object twice makes EventBus throw.
        mEventBus.register(context);
    }

    public void unregisterForEvents(Object context) {
        if (mEventBus.isRegistered(context)) mEventBus.unregister(context);
    }
}
