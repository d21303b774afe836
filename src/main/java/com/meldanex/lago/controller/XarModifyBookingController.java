package com.meldanex.lago.controller;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.meldanex.lago.backend.XarConstantMessageEvent;
import com.meldanex.lago.backend.XarEndPointService;
import com.meldanex.lago.datamodel.XarMapPoint;
import com.meldanex.lago.datamodel.XarModifyBooking;
import com.meldanex.lago.util.LogUtils;

import de.greenrobot.event.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * XAR modify bookings from XAR backend.
 */
public class XarModifyBookingController {

    private static final String TAG = LogUtils.makeLogTag(XarModifyBookingController.class);

    /**
     * Action strings are passed unchanged into XarModifyBooking.
     */
    public static final String ACTION_CANCEL = "cancel";
    public static final String ACTION_UPDATE = "update";

    private static XarModifyBookingController mInstance;
    private Context mContext;

    // Store request state
    private boolean mBusy = false;

    // Event controller
    private EventBus mEventBus;

/**
 * Private constructor.
 */
    private XarModifyBookingController(Context context) {
        mContext = context;

        // Create the EventBus.
        mEventBus = EventBus.builder().build();
    }

    /**
     * Returns the single instance of this class.
     * @param context Application context.
     * @return This controller instance.
     */
    public static XarModifyBookingController getInstance(Context context) {
        // Created lazily without locking. Unlike the account controller, the context from the
        // first call is kept and later contexts are ignored.
        if (mInstance == null) {
            mInstance = new XarModifyBookingController(context);
        }
        return mInstance;
    }

    /**
     * Modify an existing booking.
     */
    public void modifyBooking(int bookingId, String action, XarMapPoint newInitPoint,
                              XarMapPoint newEndPoint, int newInitTimeInSeconds, int newNumberOfSeats) {
        if (!mBusy) {
            mBusy = true;
            // Request event. A successful response posts MESSAGE_MODIFY_BOOKING_FINISH, while an
            // HTTP error or transport failure posts MESSAGE_MODIFY_BOOKING_ERROR. Subscribers
            // receive these as Integer values.
            mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_MODIFY_BOOKING_START));

            // Get backend instance
            XarEndPointService backEnd = XarEndPointService.getInstance(mContext);
            // When no user is logged in, no call is made and the failure event follows the request
            // event.
            if (backEnd.isUserLoggedIn()) {
                // Modify booking call
                Call<Void> call = backEnd.getEndPoint().modifyBooking(bookingId,
                        new XarModifyBooking(action, newInitPoint, newEndPoint, newInitTimeInSeconds, newNumberOfSeats));
                call.enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.isSuccessful()) {
                            mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_MODIFY_BOOKING_FINISH));
                        } else {
                            mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_MODIFY_BOOKING_ERROR));
                            Crashlytics.logException(new Throwable(response.errorBody().toString()));
                        }
                        // mBusy is cleared only after the event is posted.
                        mBusy = false;
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_MODIFY_BOOKING_ERROR));
                        mBusy = false;
                        Crashlytics.logException(t);
                    }
                });
            } else {
                mEventBus.post(new Integer(XarConstantMessageEvent.MESSAGE_MODIFY_BOOKING_ERROR));
                mBusy = false;
            }
        }
    }


    /**
     * Places the calling object into the event bus.
     * @param object Calling object.
     */
    public void registerForEvents(Object object) {
        mEventBus.register(object);
    }

    /**
     * Removes the calling object from event bus.
     * @param object Caller object.
     */
    public void unregisterForEvents(Object object) {
        mEventBus.unregister(object);
    }
}
